/*
 * View contract for the filters screen, receiving categories already split into type and service
 * groups.
 */
package com.prinevel.thun.stores.filter;

import app.mvp.loading.LoadingMvpView;

import com.prinevel.locations.core.StellarPlaces.Model.Category;

import java.util.List;

public interface FiltersView extends LoadingMvpView
{
    void showTypes(List<Category> types);

    void showServices(List<Category> services);
}
