/*
 * Hosts the referral fragment under a title-only toolbar and acts as its flow listener. Whether
 * the fragment reports that it is done or the user presses back, the screen starts HomeActivity in
 * a fresh task and closes.
 */
package com.prinevel.thun.referrals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prinevel.thun.home.HomeActivity;

import app.shake.BaseShakeActivity;
import it.thun.app.THUN.R;

/**
 * The referral step right after sign-up. Skipping it, or a missing referral challenge, goes on to
 * HomeActivity, since the task was cleared on the way in.
 */
public class ThunSubmitReferralActivity extends BaseShakeActivity implements ThunSubmitReferralFragment.ReferralFlowListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thun_submit_referral);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getTitle());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ThunSubmitReferralFragment()).commit();
        }
    }

    @Override
    public void onReferralFlowFinished() {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so back
        // from home cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Boolean extra under intent_login, set on every exit from this screen.
        intent.putExtra("intent_login", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never pops to the previous screen. It ends the flow exactly as finishing it does,
        // so the user always lands on home.
        onReferralFlowFinished();
    }

    @Override
    public int getScreenName() {
        return R.string.screen_submit_referral;
    }
}
