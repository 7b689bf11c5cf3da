/*
 * Contract the presenter uses to hand the loaded place to the screen.
 */
package com.prinevel.thun.stores.favorite;

import com.prinevel.locations.core.StellarPlaces;

import app.ui.refresh.RefreshView;

public interface FavoriteStoreView extends RefreshView {

    void showPlace(StellarPlaces.Model.Place place);
}
