/*
 * Loads the profile and shows the special date stored under the given id. Deleting removes that id
 * from the inherited profileSpecialDates map and writes the whole map back. The delete is the only
 * profile update this presenter starts, so onProfileUpdated reports a deletion.
 */
package com.prinevel.thun.specialdates.detail;

import com.prinevel.thun.specialdates.SpecialDateData;
import com.prinevel.thun.specialdates.SpecialDatesPresenter;
import com.prinevel.thun.profile.ThunProfile;

/**
 * Presenter to load special dates profile details.
 */

public class SpecialDateDetailPresenter extends SpecialDatesPresenter<SpecialDateDetailView> {

    private String specialDateId;

    public SpecialDateDetailPresenter(String specialDateId) {
        this.specialDateId = specialDateId;
    }

    @Override
    protected void onProfileReceived(ThunProfile.Profile profile) {
        super.onProfileReceived(profile);

        getView().showSpecialDate(new SpecialDateData(specialDateId, profileSpecialDates.get(specialDateId)));
        getView().onLoadSuccess();
    }

    @Override
    protected void onProfileUpdated() {
        getView().onDeleted();
    }

    @Override
    public void loadData() {
        loadProfile(false);
    }

    public void deleteSpecialDate() {
        profileSpecialDates.remove(specialDateId);
        replaceSpecialDates(profileSpecialDates);
    }


}
