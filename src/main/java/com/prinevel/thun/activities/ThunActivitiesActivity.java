/*
 * Hosts the themed activities fragment and shows the activity title in the toolbar's own title
 * view instead of the action bar's built-in title.
 */
package com.prinevel.thun.activities;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.widget.TextView;

import app.activities.list.ActivitiesActivity;


public class ThunActivitiesActivity extends ActivitiesActivity {

    @Override
    protected app.activities.list.ActivitiesFragment createFragment(){
        return new com.prinevel.thun.activities.ActivitiesFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The built-in title is hidden so it does not appear alongside toolbar_title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView)findViewById(R.id.toolbar).findViewById(R.id.toolbar_title)).setText(getTitle());
    }
}
