/*
 * loadData reads the profile through the regular getter, while refreshData forces a profile
 * refresh. Both paths then request the place by the profile's id in the same way.
 */
package com.prinevel.thun.stores.favorite;

import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.thun.profile.ThunProfile;

import app.ui.refresh.RefreshPresenter;

/**
 * Loads the profile, then the place named by its integration id. A failure of either shows the
 * error state.
 */
public class FavoriteStorePresenter extends RefreshPresenter<FavoriteStoreView> {

    private void loadPlace(String idPlace) {
        StellarPlaces.PlaceReceivedListener placeReceivedListener = new StellarPlaces.PlaceReceivedListener() {
            @Override
            public void success(StellarPlaces.Model.Place place) {
                // The view renders the place before the refresh is reported as successful.
                getView().showPlace(place);
                onRefreshSuccess(place);
            }

            @Override
            public void failure(String s) {
                onLoadFailed(s);
            }
        };
        StellarPlaces.getPlace(idPlace, placeReceivedListener);
    }

    /**
     * The flag picks only the profile source; the place request that follows is the same either
     * way.
     */
    private void requestProfile(boolean isHardRefresh) {
        ThunProfile.ThunProfileReceivedListener receivedListener = new ThunProfile.ThunProfileReceivedListener() {
            @Override
            public void success(ThunProfile.Profile profile) {
                loadPlace(profile.getPlaceIntegrationId());
            }

            @Override
            public void failure(String s) {
                onLoadFailed(s);
            }
        };
        if (isHardRefresh) {
            ThunProfile.refreshProfile(receivedListener);
        } else {
            ThunProfile.getProfile(receivedListener);
        }
    }

    @Override
    public void loadData() {
        requestProfile(false);
    }

    @Override
    public void refreshData() {
        // Runs the base refresh handling before the forced profile reload.
        super.refreshData();
        requestProfile(true);
    }
}
