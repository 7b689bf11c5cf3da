/*
 * Screen contract for the preferences list: show the loaded preferences and report whether a save
 * succeeded or failed.
 */
package com.prinevel.preferences.ui;

import com.prinevel.preferences.core.StellarPreferences.Model;

import app.ui.refresh.RefreshView;

import java.util.List;

public interface PreferencesView extends RefreshView {
    void showPreferences(List<Model.Preference> preferences);
    void onPreferenceSaved();
    void showSaveError(String error);
}
