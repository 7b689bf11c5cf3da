/*
 * Shows a profile edit fragment inside a toolbar activity. onCreate sets the layout and toolbar,
 * then attachProfileFragment either builds a new fragment, passing the intent's view mode when one
 * is present, or, after recreation, finds the restored one by its tag. Back presses go to the
 * fragment first, and the activity finishes with RESULT_OK only when the fragment does not consume
 * them.
 */
package com.prinevel.profile.ui;

import it.thun.app.THUN.R;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.sdk.ActionIntents;
import app.shake.BaseShakeActivity;

/**
 * Activity to view/edit user's profile.
 */
public class ProfileViewEditActivity extends BaseShakeActivity {
    /**
     * The same tag is used to add the fragment and to find it again after recreation, so both uses
     * must stay in step.
     */
    public static final String FRAGMENT_TAG = ProfileViewEditActivity.class.getSimpleName();
    protected Toolbar mToolbar;
    protected ActionBar mActionBar;
    protected ProfileEditFragment mProfileViewEditFragment;

    protected ActionIntents.ProfileViewMode mViewMode;

    /**
     * @param savedInstanceState may contain a non-null profile fragment
     */
    protected void attachProfileFragment(Bundle savedInstanceState) {
        // A missing extra gives null here, which selects the no-argument factory below.
        mViewMode = (ActionIntents.ProfileViewMode) getIntent().getSerializableExtra(
                "profile_view_mode_key");

        // After recreation the fragment manager has already restored the fragment, so replacing it
        // again would create a second instance.
        if (savedInstanceState == null) {
            if (mViewMode == null) {
                mProfileViewEditFragment = getProfileViewEditFragment();
            } else {
                mProfileViewEditFragment = getProfileViewEditFragment(mViewMode);
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, mProfileViewEditFragment, FRAGMENT_TAG);
            ft.commit();
        } else {
            mProfileViewEditFragment = (ProfileEditFragment)
                    getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        }
    }

    /**
     * Subclasses can override these factories to supply a different fragment.
     */
    protected ProfileEditFragment getProfileViewEditFragment() {
        return ProfileEditFragment.newInstance();
    }

    protected ProfileEditFragment getProfileViewEditFragment(ActionIntents.ProfileViewMode viewMode) {
        return ProfileEditFragment.newInstance(viewMode);
    }

    @Override
    public int getScreenName() {
        return R.string.screen_new_profile;
    }

    @Override
    public void onBackPressed() {
        // A true result means the fragment handled back itself, so the activity stays open.
        if (!mProfileViewEditFragment.onBackPressed()) {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stellar_profile_edit_view);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar may be absent from the layout, in which case no action bar is set up.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mActionBar = getSupportActionBar();

            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // Runs after setContentView so R.id.fragment_container exists for the fragment.
        attachProfileFragment(savedInstanceState);
    }

}
