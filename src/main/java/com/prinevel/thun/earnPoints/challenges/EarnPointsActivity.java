/*
 * Sets up a toolbar with the activity title and an up arrow, makes the last_cloud view visible,
 * and on first creation attaches an EarnPointsFragment whose arguments hold the category to filter
 * by.
 */
package com.prinevel.thun.earnPoints.challenges;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.shake.BaseShakeActivity;
import it.thun.app.THUN.R;

/**
 * The "earn points" screen: hosts EarnPointsFragment on the mobileearn challenges.
 */
public class EarnPointsActivity extends BaseShakeActivity {
	/**
	 * Passed to the fragment under the category_filter key, so changing it changes the category
	 * the fragment is asked to filter by.
	 */
	private static final String CATEGORY = "mobileearn";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earn_points);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getTitle());
		findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);

		// Only done on first creation, because after recreation the fragment manager restores the
		// existing fragment with its arguments. Replacing it again would throw away that restored
		// instance.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putString("category_filter", CATEGORY);
			EarnPointsFragment fragment = new EarnPointsFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.earn_points_fragment, fragment).commit();
		}
	}

	@Override
	public int getScreenName() {
		return R.string.screen_challenges_available_list;
	}
}
