/*
 * Hosts the completed earn-challenges list. It sets up the toolbar with an up arrow and a custom
 * title view showing the activity title, then places a ChallengeResponsesFragment for the
 * mobileearn category into the completed_fragment container. It also swaps which decorative cloud
 * is visible. getScreenName supplies the string resource that identifies this screen to the base
 * activity.
 */
package com.prinevel.thun.earnPoints.responses;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.shake.BaseShakeActivity;


public class ChallengeResponsesListActivity extends BaseShakeActivity {
	/**
	 * Passed to the fragment as the category_name argument in setFragment.
	 */
	private static final String CATEGORY = "mobileearn";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completed_challenges);

		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				// The built-in title is hidden because the title is drawn in the toolbar_title
				// view instead.
				actionBar.setDisplayShowTitleEnabled(false);
			}
		}

		//show custom title
		TextView toolbarTitle = findViewById(R.id.toolbar).findViewById(R.id.toolbar_title);
		// getTitle() returns the activity's title, which by default is its label.
		toolbarTitle.setText(getTitle());

		setFragment();

		// change clouds on top
		findViewById(R.id.first_cloud).setVisibility(View.INVISIBLE);
		findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);
	}

	protected void setFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("category_name", CATEGORY);
		ChallengeResponsesFragment responsesFragment = new ChallengeResponsesFragment();
		responsesFragment.setArguments(bundle);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace rather than add, so the container holds only this fragment after the commit.
		ft.replace(R.id.completed_fragment, responsesFragment);
		ft.commit();
	}

	@Override
	public int getScreenName() {
		return R.string.screen_earn_completed;
	}
}
