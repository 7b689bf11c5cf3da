/*
 * Hosts the preferences fragment below a toolbar titled with the activity's title, and routes Back
 * through that fragment so the switch changes it has queued are sent before the screen closes.
 */
package com.prinevel.preferences.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.shake.BaseShakeActivity;
import it.thun.app.THUN.R;

/**
 * The preferences list: hosts StellarPreferencesFragment. Opened through the PREFERENCES action.
 */
public class PreferencesActivity extends BaseShakeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stellar_activity_preferences);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getTitle());
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new StellarPreferencesFragment()).commit();
        }
    }

    /**
     * Leaving the screen sends the switch changes that the fragment has queued, then closes it.
     */
    @Override
    public void onBackPressed() {
        // The container must hold a StellarPreferencesFragment; super is not called, so the flag
        // set here leaves closing the screen to the fragment once saving is done.
        StellarPreferencesFragment fragment = (StellarPreferencesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        fragment.finishOnDone = true;
        fragment.onPreferenceSaved();
    }

    @Override
    public int getScreenName() {
        // A string resource id, not the text itself.
        return R.string.screen_preferences_list;
    }
}
