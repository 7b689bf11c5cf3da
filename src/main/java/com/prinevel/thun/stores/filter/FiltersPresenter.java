/*
 * Loads all place categories in one request and splits them by name prefix into type and service
 * groups. It hands both groups to the view in that order and then reports the load as successful.
 * A failed fetch is reported as a load failure.
 */
package com.prinevel.thun.stores.filter;

import app.mvp.loading.ContentPresenter;

import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.locations.core.StellarPlaces.Model.Categories;
import com.prinevel.locations.core.StellarPlaces.Model.Category;

import java.util.ArrayList;
import java.util.List;

public class FiltersPresenter extends ContentPresenter<FiltersView>
{
    private List<Category> getTypeCategories(List<Category> categories)
    {
        String typePrefix = "type";

        return filterByPrefix(typePrefix, categories);
    }

    private List<Category> getServiceCategories(List<Category> categories)
    {
        String servicePrefix = "service";

        return filterByPrefix(servicePrefix, categories);
    }

    /**
     * Keeps the categories whose name starts with the prefix, in their original order. For
     * example, prefix "type" keeps "type_outlet" but drops "service_wifi". A null or empty input
     * yields an empty list rather than null.
     */
    private List<Category> filterByPrefix(String prefix, List<Category> categories)
    {
        List<Category> filtered = new ArrayList<>();

        if (categories == null || categories.size() == 0)
        {
            return filtered;
        }

        for (Category category : categories)
        {
            if (category.getName().startsWith(prefix))
            {
                filtered.add(category);
            }
        }

        return filtered;
    }

    private void loadCategories()
    {
        StellarPlaces.getPlaceCategories(new StellarPlaces.PlaceCategoriesReceivedListener()
        {
            @Override
            public void success(Categories response)
            {
                List<Category> categories = response.getCategories();
                List<Category> types = getTypeCategories(categories);
                // Both grids get their adapters before onLoadSuccess marks the load as finished.
                // Categories that match neither prefix are shown in neither grid.
                getView().showTypes(types);

                List<Category> services = getServiceCategories(categories);
                getView().showServices(services);

                onLoadSuccess(response);
            }

            @Override
            public void failure(String error)
            {
                onLoadFailed(error);
            }
        });
    }

    @Override
    public void loadData()
    {
        loadCategories();
    }


}
