/*
 * Screen contract HomePresenter drives: shows the loaded profile, and the favorite store or null
 * when none is set.
 */
package com.prinevel.thun.home;

import app.ui.refresh.RefreshView;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.thun.profile.ThunProfile;

public interface HomeView extends RefreshView {

    void showProfile(ThunProfile.Profile profile);

    void showFavoriteShop(StellarPlaces.Model.Place place);
}
