/*
 * Runs nearby-store searches for StoresView and pages through the results. loadNearby builds a new
 * query map with coordinates, page 1 and an optional open-only flag, then returns results through
 * showPlaces. loadPage reuses that map with only the page number changed and returns results
 * through appendPlaces, so loadNearby must run before loadPage. Filters set through setFilters are
 * read per request: types and services on every call, openOnly only when loadNearby builds the
 * map.
 */
package com.prinevel.thun.stores.discover;

import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.uikit.widget.list.EndlessListPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoresPresenter extends EndlessListPresenter<StoresView> {

    private Map<String, String> queryParams;

    private ArrayList<String> types;
    private ArrayList<String> services;
    private boolean openOnly;

    /**
     * Empty, so the base class's initial load fetches nothing; the fragment starts loading through
     * loadNearby.
     */
    @Override
    public void loadData() {
    }

    @Override
    public void loadPage(final int page) {
        super.loadPage(page);

        // The map comes from the last loadNearby, so coordinates and is_open carry over unchanged
        // to every following page.
        queryParams.put("page", String.valueOf(page));

        StellarPlaces.getNearbyPlaces(types, services, queryParams, new StellarPlaces.PlacesReceivedListener() {
            @Override
            public void success(StellarPlaces.Model.Places places) {
                getView().appendPlaces(places.getPlaces(), places.getTotalEntries(), places.getTotalPages());
                onLoadMoreSuccess(places);
            }

            @Override
            public void failure(String error) {
                failLoadMore(error);
            }
        });
    }

    public void setFilters(ArrayList<String> types, ArrayList<String> services, boolean openOnly) {
        this.types = types;
        this.services = services;
        this.openOnly = openOnly;
    }

    public void loadNearby(double latitude, double longitude) {
        queryParams = new HashMap<>();
        queryParams.put("lat", String.valueOf(latitude));
        queryParams.put("lon", String.valueOf(longitude));
        queryParams.put("page", "1");
        if (openOnly) {
            queryParams.put("is_open", String.valueOf(true));
        }

        StellarPlaces.getNearbyPlaces(types, services, queryParams, new StellarPlaces.PlacesReceivedListener() {
            @Override
            public void success(StellarPlaces.Model.Places places) {
                // The refresh is finished before the list is replaced.
                getView().onFinishRefresh(true);
                getView().showPlaces(places.getPlaces(), places.getTotalEntries(), places.getTotalPages());
                onLoadSuccess(places);
            }

            @Override
            public void failure(String error) {
                onLoadFailed(error);
            }
        });
    }
}
