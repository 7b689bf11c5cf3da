/*
 * Activity for submitting a referral code. It inflates its layout and, when the layout holds a
 * toolbar, installs it as the action bar with an up arrow.
 */
package com.prinevel.referral.ui;

import it.thun.app.THUN.R;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.shake.BaseShakeActivity;

public class SubmitReferralActivity extends BaseShakeActivity {

    @Override
    public int getScreenName() {
        return R.string.screen_submit_referral;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stellar_activity_submit_referrals);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Both null checks let the layout omit the toolbar, and the action bar be absent, without
        // a crash.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

}
