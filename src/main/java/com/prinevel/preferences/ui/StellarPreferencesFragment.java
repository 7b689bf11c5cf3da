/*
 * Hosts the preferences list and turns user edits into saves through the presenter. Tapping a row
 * opens an editor activity for that preference, and the editor's result is saved in
 * onActivityResult; switch flips are only queued in names and values. After each successful save,
 * onPreferenceSaved drains that queue one entry at a time. Once the queue is empty, it either
 * finishes the activity when finishOnDone is set, or refreshes the list and notifies the optional
 * PreferencesSavedListener.
 */
package com.prinevel.preferences.ui;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.prinevel.preferences.core.StellarPreferences.Model;
import com.prinevel.uikit.widget.list.AnimatedListFragment;

import app.common.core.util.AlertUtils;
import app.sdk.ActionIntents;

import java.util.ArrayList;
import java.util.List;

public class StellarPreferencesFragment
        extends AnimatedListFragment<PreferencesView, PreferencesPresenter<PreferencesView>>
        implements PreferencesView, PreferencesAdapter.PreferenceListener {

    private static final String TAG = StellarPreferencesFragment.class.getSimpleName();
    /**
     * Set in onAttach only when the host activity implements the interface; otherwise it stays
     * null.
     */
    private PreferencesSavedListener savedListener;
    public PreferencesAdapter adapter;
    /**
     * Parallel queues in which names.get(i) is saved with values.get(i). Both are created in
     * onViewCreated, so changes cannot be queued before the view exists.
     */
    public List<String> names;
    public List<String> values;
    /**
     * True while a queued entry is in flight, so onPreferenceSaved knows to drop the head of the
     * queue. Saves started from onActivityResult leave it false.
     */
    public boolean saving;
    public boolean finishOnDone;
    private ProgressDialog progressDialog;

    /**
     * Sends the head of the queue; the entry stays in both lists until its save succeeds.
     */
    private void savePending() {
        Log.d(TAG,"Saving data"+names.get(0)+"  value :"+values.get(0));
        saving = true;
        getPresenter().savePreference(names.get(0), values.get(0));
    }

    @Override
    public void onPreferenceSaved() {
        // Pending changes are saved one at a time, the next one after each success
        if(saving) {
            saving = false;
            names.remove(0);
            values.remove(0);
        }
        // In this class savePending is called only here, so queued switch changes are sent after
        // some save completes.
        if(!names.isEmpty()) {
            savePending();
        } else {
            if(finishOnDone && getActivity() != null) {
                getActivity().finish();
            } else {
                progressDialog.dismiss();
                // Reloads the list so the rows reflect the saved values.
                getPresenter().refreshData();
                if(savedListener != null) {
                    savedListener.onSaved();
                }
            }
        }
    }

    @Override
    public void showPreferences(List<Model.Preference> preferences) {
        // The first list creates and attaches the adapter; later lists replace its contents in
        // place.
        if(adapter == null) {
            adapter = createAdapter(preferences);
            mListView.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(preferences);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showSaveError(String error) {
        AlertUtils.showAlert(getContext(), error);
        // Clearing the flag keeps the failed entry at the head of the queue, so the next completed
        // save sends it again.
        saving = false;
        showContent();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected PreferencesPresenter createPresenter() {
        return new PreferencesPresenter<>(getActivity().getApplicationContext());
    }

    protected PreferencesAdapter createAdapter(List<Model.Preference> preferences) {
        return new PreferencesAdapter(this, preferences);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_preferences;
    }

    @Override
    public int getScreenName() {
        return R.string.screen_preferences_list;
    }

    /**
     * Serializes the whole preference to JSON for the editor activity. Request code 1000 is not
     * checked when the result comes back.
     */
    @Override
    public void onPreferenceClicked(Model.Preference pref) {
        Gson gson = new Gson();
        String readablePrefJson = gson.toJson(pref);
        Intent intent = new Intent();
        intent.putExtra("pref", readablePrefJson);
        intent.setAction(ActionIntents.PreferenceIntents.getEditAction(getContext()));
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onPreferenceChanged(final String name, String value) {
        // A repeated change to the same preference overwrites its queued value instead of adding a
        // second entry. For example, flipping a switch on and then off queues only "No".
        if(names.contains(name)) {
            int i = names.indexOf(name);
            names.set(i, name);
            values.set(i, value);
        } else {
            names.add(name);
            values.add(value);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results do nothing. The editor returns the preference name, a multi-select
        // flag and the selected values. A non-empty list is saved either as a list or as its first
        // element, an empty list saves "", and a missing list or missing data only reloads.
        if(resultCode == Activity.RESULT_OK){
            showLoading();
            if(data != null) {
                String prefsName = data.getExtras().getString("prefs_name");
                boolean isMultiSelect = data.getExtras().getBoolean("is_multi_select");
                List<String> list = data.getExtras().getStringArrayList("selected_list");
                if(list!=null && list.size()>0) {
                    if (isMultiSelect) {
                        getPresenter().savePreferences(prefsName, list);
                    } else {
                        getPresenter().savePreference(prefsName, list.get(0));
                    }
                } else if(list != null && list.size() == 0) {
                    getPresenter().savePreference(prefsName, "");
                } else {
                    getPresenter().refreshData();
                }
            } else {
                getPresenter().refreshData();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes this cast throw ClassCastException,
        // which leaves savedListener unset.
        try {
            savedListener = (PreferencesSavedListener) context;
        } catch (ClassCastException ce) {
            //Activity need not implement Save Listener
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        names = new ArrayList<>();
        values = new ArrayList<>();
        progressDialog = new ProgressDialog(getContext());
    }

    public interface PreferencesSavedListener {
        void onSaved();
    }
}
