/*
 * Reacts to a tap on the favourite-store button by choosing between clearing the favourite,
 * setting this store as favourite, or showing an error. It reads the favourite flag, the place and
 * the button through the FavoriteProfileListener that created it, and hands the update to the
 * activity.
 */
package com.prinevel.thun.stores.detail;

import android.text.TextUtils;
import android.view.View;

import app.common.core.util.AlertUtils;

import it.thun.app.THUN.R;

class FavoriteClickListener implements View.OnClickListener {
    final FavoriteProfileListener profileListener;

    FavoriteClickListener(FavoriteProfileListener listener) {
        profileListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The button is disabled until a result arrives; updateFavoriteButton or the failure
        // callback re-enable it, and the error branch below does it at once.
        profileListener.button.setEnabled(false);

        if (profileListener.activity.isFavorite) {
            // An empty id clears the favourite; the success callback then flips the button to the
            // not-favourite look.
            profileListener.activity.updateFavoriteProfile("", profileListener.button);
        } else if (!TextUtils.isEmpty(profileListener.activity.place.getIntegrationId())) {
            profileListener.activity.updateFavoriteProfile(profileListener.activity.place.getIntegrationId(), profileListener.button);
        } else {
            profileListener.button.setEnabled(true);
            AlertUtils.showAlert(profileListener.activity, String.format(profileListener.activity.getString(R.string.error_favorite_store),
                    profileListener.activity.place.getLabel()));
        }
    }
}
