/*
 * Receives the user's profile and puts the favourite button into its starting state. The button
 * shows as favourite only when the profile's stored place integration id equals this store's, and
 * only then is it made visible and given its click handler. The activity and button are kept as
 * fields so FavoriteClickListener can reach both.
 */
package com.prinevel.thun.stores.detail;

import android.view.View;
import android.widget.Button;

import app.util.ViewUtils;
import com.prinevel.thun.profile.ThunProfile;

import it.thun.app.THUN.R;

class FavoriteProfileListener extends ThunProfile.ThunProfileReceivedListener {
    final StoreDetailActivity activity;
    final Button button;

    FavoriteProfileListener(StoreDetailActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void success(ThunProfile.Profile profile) {
        // Skips all view work when the activity is finishing or destroyed, since the profile may
        // arrive after the user has left.
        if (!activity.isFinishing()) {
            if (!ViewUtils.isActivityDestroyed(activity)) {
                activity.updateFavoriteButton(button, profile.getPlaceIntegrationId().equals(activity.place.getIntegrationId()));

                button.setVisibility(View.VISIBLE);
                // A new click listener is attached on every profile result, replacing the previous
                // one.
                ViewUtils.setOnClickAll(activity, new FavoriteClickListener(this), R.id.favorite_button);
            }
        }
    }

    @Override
    public void failure(String errorMessage) {

    }
}
