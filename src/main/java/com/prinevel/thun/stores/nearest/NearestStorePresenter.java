/*
 * Looks up nearby places for given coordinates and reports either the first result as the nearest
 * store or an empty state. Coordinates come only from the fragment, so loadData does nothing. A
 * failed lookup goes to onLoadFailed.
 */
package com.prinevel.thun.stores.nearest;

import app.ui.refresh.RefreshPresenter;

import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.locations.core.StellarPlaces.Model.Place;
import com.prinevel.locations.core.StellarPlaces.Model.Places;

import java.util.List;

public class NearestStorePresenter extends RefreshPresenter<NearestStoreView>
{
    /**
     * The coordinates are final so the callback can pass them back to the view, which needs them
     * to compute the distance.
     */
    public void loadNearbyPlaces(final double latitude, final double longitude)
    {
        StellarPlaces.getNearbyPlaces(latitude,
                longitude, 1000, null,
                new StellarPlaces.PlacesReceivedListener()
                {
                    @Override
                    public void success(Places places)
                    {
                        List<Place> placeList = places.getPlaces();

                        if (placeList == null || placeList.isEmpty())
                        {
                            getView().showNoNearbyStores();
                        }
                        else
                        {
                            // The first place in the returned order is treated as the nearest.
                            Place place = placeList.get(0);
                            getView().showNearestStore(place, latitude ,longitude);
                        }

                        // Called after either outcome, so an empty list still counts as a
                        // successful refresh.
                        onRefreshSuccess(places);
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

    }

    @Override
    public void refreshData()
    {
        super.refreshData();
    }


}
