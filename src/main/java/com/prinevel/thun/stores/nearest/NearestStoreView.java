/*
 * View contract for the nearest-store card: a found store with the search coordinates, or none
 * found.
 */
package com.prinevel.thun.stores.nearest;

import app.ui.refresh.RefreshView;

import com.prinevel.locations.core.StellarPlaces.Model.Place;

public interface NearestStoreView extends RefreshView
{
    void showNearestStore(Place place, double latitude, double longitude);

    void showNoNearbyStores();
}
