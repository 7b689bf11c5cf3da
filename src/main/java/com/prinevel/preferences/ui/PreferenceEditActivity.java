/*
 * Edits one preference as a list of options, single or multiple choice by the preference, plus a
 * free-text entry when the preference is unbounded, and hands the result back to the caller.
 * onCreate decodes the preference from the "pref" JSON extra, builds options from the domain's
 * list and the member's own values, and pre-checks the selected ones. The Done button runs onDone,
 * which reads the checks back by row position and returns them as an OK result before finishing.
 * options and the list's rows must stay in the same order, because positions are mapped through
 * both.
 */
package com.prinevel.preferences.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.prinevel.preferences.core.StellarPreferences.Model;

import app.shake.BaseShakeActivity;
import it.thun.app.THUN.R;

import java.util.ArrayList;

/**
 * Edits one preference, given as JSON in "pref", and returns the choice. Opened through the
 * PREFERENCE_EDIT action by StellarPreferencesFragment and UpdateChallengeFragment.
 */
public class PreferenceEditActivity extends BaseShakeActivity {

    private Model.Preference preference;
    private ArrayList<String> options;
    private ListView listView;
    private EditText userEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stellar_activity_preference_edit);
        // The "pref" extra must hold a JSON Preference; every step below reads this object.
        preference = new Gson().fromJson(getIntent().getStringExtra("pref"), Model.Preference.class);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(preference.getLabel());

        // The member's own values follow the domain's list, so they can be checked again.
        Model.Domain domain = preference.getDomain();
        // Example: a list of [A, B] and user values [B, C] give options [A, B, C]; a value already
        // present is skipped, so each value has exactly one row.
        options = new ArrayList<>(domain.getList());
        for (String value : domain.getUser()) {
            if (!options.contains(value)) options.add(value);
        }
        listView = findViewById(R.id.preference_options_list);
        // Choice mode and row layout follow the same flag, so a single-select preference shows
        // radio rows and at most one row can be checked.
        listView.setChoiceMode(preference.isMultiSelect() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, preference.isMultiSelect()
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice, options));
        // Selected values missing from options are ignored; indexOf gives the right row because
        // the adapter shows options in this same order.
        for (String value : domain.getSelected()) {
            if (options.contains(value)) listView.setItemChecked(options.indexOf(value), true);
        }
        userEditText = findViewById(R.id.preference_user_edit_text);
        // The free entry is hidden for bounded preferences, and onDone ignores typed text unless
        // the preference is unbounded.
        userEditText.setVisibility(preference.isUnbounded() ? View.VISIBLE : View.GONE);
        findViewById(R.id.preference_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
    }

    /**
     * Returns the checked options in list order. Text typed in the free entry is added to them,
     * or replaces the one choice of a single-select preference, and is returned as a user value.
     */
    private void onDone() {
        ArrayList<String> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Rows never checked read as false, so walking every index of options collects the checked
        // values in list order.
        for (int i = 0; i < options.size(); i++) {
            if (checked.get(i)) selected.add(options.get(i));
        }
        ArrayList<String> user = new ArrayList<>(preference.getDomain().getUser());
        String typed = userEditText.getText().toString().trim();
        // Typed text counts only when non-empty after trimming. Example: single-select with B
        // checked and "D" typed gives selected [D] and adds D to user; multi-select with [A]
        // checked and "A" typed keeps [A] and adds A to user only if absent.
        if (preference.isUnbounded() && !TextUtils.isEmpty(typed)) {
            if (!preference.isMultiSelect()) selected.clear();
            if (!selected.contains(typed)) selected.add(typed);
            if (!user.contains(typed)) user.add(typed);
        }
        Intent data = new Intent();
        data.putExtra("prefs_name", preference.getName());
        data.putExtra("is_multi_select", preference.isMultiSelect());
        data.putStringArrayListExtra("selected_list", selected);
        // domain_string carries the merged options list built in onCreate, not the domain's
        // original list.
        data.putStringArrayListExtra("domain_string", options);
        data.putStringArrayListExtra("user_string", user);
        setResult(RESULT_OK, data);
        finish();
    }
}
