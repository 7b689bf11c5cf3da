/*
 * Hosts the profile screen on top of ProfileViewEditActivity. It supplies ProfileFragment for the
 * requested view mode, shows the activity title in a custom toolbar text view, and opens the
 * logout bottom sheet from a logout button.
 */
package com.prinevel.thun.profile;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinevel.profile.ui.ProfileEditFragment;
import com.prinevel.profile.ui.ProfileViewEditActivity;

import app.sdk.ActionIntents.ProfileViewMode;


public class ProfileActivity extends ProfileViewEditActivity {

    @Override
    protected ProfileEditFragment getProfileViewEditFragment(ProfileViewMode viewMode) {
        return ProfileFragment.newInstance(viewMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The built-in action bar title is hidden, so toolbar_title is the only place the title
        // appears. These lookups rely on super.onCreate having set a layout with toolbar and
        // logout_button.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View toolbar = findViewById(R.id.toolbar);
        TextView mToolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(getTitle());

        TextView mLogoutButton = findViewById(R.id.logout_button);
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is shown with an empty tag, so it cannot be found by a useful tag
                // later.
                LogoutBottomDialogFragment.newInstance().show(getSupportFragmentManager(), "");
            }
        });
    }
}
