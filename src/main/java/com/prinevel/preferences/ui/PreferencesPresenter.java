/*
 * Loads the preference list and saves edited values through StellarPreferences, reporting each
 * outcome to the attached PreferencesView. loadData and refreshData both request the list with the
 * same preferencesListener. Its failure path reports either a refresh failure or a load failure,
 * depending on isRefreshing. Saves of a single value and saves of a list share updateListener,
 * which tells the view whether the save went through.
 */
package com.prinevel.preferences.ui;

import android.content.Context;

import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;
import com.prinevel.preferences.core.StellarPreferences;
import com.prinevel.preferences.core.StellarPreferences.Model;
import com.prinevel.uikit.widget.list.ListPresenter;

import java.util.List;

public class PreferencesPresenter<T extends PreferencesView> extends ListPresenter<T> {

    /**
     * The context argument is not used.
     */
    public PreferencesPresenter(Context context) {
    }

    @Override
    public void loadData() {
        StellarPreferences.refreshPreferences(preferencesListener);
    }

    protected StellarPreferences.PreferencesReceivedListener preferencesListener = new StellarPreferences.PreferencesReceivedListener() {
        @Override
        public void failure(String error) {
            if(isRefreshing()) {
                onRefreshFailed(error);
            } else {
                onLoadFailed(error);
            }
        }

        @Override
        public void success(List<Model.Preference> response) {
            // A null list triggers no callback at all, so the view receives no update.
            if(response != null) {
                onPreferencesReceived(response);
            }
        }
    };

    protected StellarModule.Listener<StellarSuccessResponse> updateListener = new StellarModule.Listener<StellarSuccessResponse>() {
        @Override
        public void success(StellarSuccessResponse response) {
            getView().onPreferenceSaved();
        }

        @Override
        public void failure(String error) {
            getView().showSaveError(error);
        }
    };

    @Override
    public void refreshData() {
        // Runs the base refresh handling before requesting the list again.
        super.refreshData();
        StellarPreferences.refreshPreferences(preferencesListener);
    }

    public void onPreferencesReceived(List<Model.Preference> response) {
        // Marks the refresh as finished before handing the list to the view.
        onRefreshSuccess(null);
        getView().showPreferences(response);
    }

    public void savePreference(String prefName, String prefValue) {
        StellarPreferences.updatePreferences(prefName, prefValue, updateListener);
    }

    public void savePreferences(String prefName, List<String> prefValue) {
        StellarPreferences.updatePreferences(prefName, prefValue, updateListener);
    }
}
