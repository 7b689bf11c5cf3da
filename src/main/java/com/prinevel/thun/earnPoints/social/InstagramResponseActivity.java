/*
 * Customises the Instagram challenge screen. onCreate hides the action bar title and puts the
 * title from the instagram_challenge_title intent extra into the toolbar's title view.
 * showChallengeResult shows a completion dialog, sends a local action_earn_points broadcast so
 * listeners can refresh, and sets the result to OK.
 */
package com.prinevel.thun.earnPoints.social;

import it.thun.app.THUN.R;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.challenge_response.social_media.instagram.InstagramChallengeActivity;
import com.prinevel.thun.challenge.ChallengeCompletedDialog;


public class InstagramResponseActivity extends InstagramChallengeActivity {

	@Override
	public void showChallengeResult(boolean success, StellarChallenges.Model.ChallengeResponse response) {
		//show campaign completed dialog
		FragmentManager fm = getSupportFragmentManager();
		ChallengeCompletedDialog completedFragment;

		// challenge comes from the base activity; without it the dialog is created with no heading
		// or amount.
		if (challenge != null) {
			completedFragment = ChallengeCompletedDialog.newInstance(challenge.getHeading(), challenge.getMetricAmount(), false);
		} else {
			completedFragment = new ChallengeCompletedDialog();
		}

		completedFragment.show(fm, "challenge_completed_dialog");

		//set result action to refresh results
		Intent intent = new Intent("action_earn_points");
		// A local broadcast stays inside the app process; receivers registered for
		// action_earn_points can reload points.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		// setResult does not finish the activity; it only sets the result delivered when the
		// activity closes.
		setResult(RESULT_OK, new Intent());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		// This expects the base onCreate to have installed an action bar.
		actionBar.setDisplayShowTitleEnabled(false);

		//show custom title
		String challengeTitle = "";
		if(getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			// If the extras or the key are missing, the title stays an empty string.
			challengeTitle = bundle.getString("instagram_challenge_title", "");
		}

		TextView toolbarTitle = findViewById(R.id.toolbar).findViewById(R.id.toolbar_title);
		toolbarTitle.setText(challengeTitle);
	}
}
