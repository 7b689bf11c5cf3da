/*
 * Loads the member profile for the home screen, hands it to HomeView, and then resolves the
 * favorite store. loadData and refreshData both go through loadProfile, refreshData after the base
 * class's own step. On success the profile is shown and the refresh is marked done before the
 * place lookup starts, so completion never waits for the store. A profile without a place
 * integration id shows no favorite, a failed place lookup leaves the header unchanged, and a
 * profile failure goes to onLoadFailed.
 */
package com.prinevel.thun.home;

import android.text.TextUtils;

import app.ui.refresh.RefreshPresenter;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.thun.profile.ThunProfile;

public class HomePresenter extends RefreshPresenter<HomeView> {

    private void loadFavoritePlace(String placeId) {
        StellarPlaces.getPlace(placeId, new StellarPlaces.PlaceReceivedListener() {
            @Override
            public void success(final StellarPlaces.Model.Place place) {
                getView().showFavoriteShop(place);
            }

            @Override
            public void failure(String error) {
            }
        });
    }

    private void loadProfile() {
        ThunProfile.refreshProfile(new ThunProfile.ThunProfileReceivedListener() {
            @Override
            public void success(ThunProfile.Profile profile) {
                getView().showProfile(profile);
                onRefreshSuccess(profile);

                if (!TextUtils.isEmpty(profile.getPlaceIntegrationId())) {
                    loadFavoritePlace(profile.getPlaceIntegrationId());
                }
                else {
                    getView().showFavoriteShop(null);
                }
            }

            @Override
            public void failure(String error) {
                onLoadFailed(error);
            }
        });
    }

    @Override
    public void loadData() {
        loadProfile();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        loadProfile();
    }
}
