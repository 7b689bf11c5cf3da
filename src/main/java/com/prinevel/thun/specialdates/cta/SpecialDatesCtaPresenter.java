/*
 * Chooses the card's call to action from the profile. It looks up the profile's upcoming
 * special-date id in its special-dates map and shows the list link if an entry is found, or the
 * add prompt otherwise. `loadData` uses `getProfile` and `refreshData` uses `refreshProfile`.
 */
package com.prinevel.thun.specialdates.cta;

import com.prinevel.thun.profile.ThunProfile;
import com.prinevel.thun.specialdates.SpecialDatesPresenter;

import java.util.HashMap;

public class SpecialDatesCtaPresenter extends SpecialDatesPresenter<SpecialDatesCtaView> {

    public SpecialDatesCtaPresenter() {
        super();
    }

    @Override
    protected void onProfileReceived(ThunProfile.Profile profile){
        // Calls super first so the stored special-dates map stays current.
        super.onProfileReceived(profile);
        String upcomingId = profile.getUpcomingSpecialDateId();
        HashMap<String, String> specialDate = profile.getSpecialDates().get(upcomingId);

        // A missing id and an id with no matching entry both give null here and lead to the add
        // prompt.
        if(specialDate != null)
            getView().showGoToListCta();
        else
            getView().showAddDateCta();

        // Reported only after one of the two prompts has been chosen, so the host sees a finished
        // card.
        getView().onLoadSuccess();
    }

    @Override
    public void loadData() {
        loadProfile(false);
    }

    @Override
    public void refreshData() {
        loadProfile(true);
    }
}
