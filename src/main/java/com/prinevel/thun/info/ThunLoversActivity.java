/*
 * Screen showing the user's loyalty profile header, point balance and tier list, filled in by
 * ThunLoversPresenter through the ThunLoversView callbacks. onCreate sets up the toolbar, the tier
 * list and the click handlers, reads the tier table from ThunApplication, and then binds the
 * header views. showPoints and showProfile rely on that table and those views. Tiers whose names
 * end in r are treated as restart tiers: they are left out of the list and instead control the
 * program restart banner. Summary and profile errors both go to the LoadingActivity failure
 * handling.
 */
package com.prinevel.thun.info;

import it.thun.app.THUN.R;
import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.content.ui.ContentPageActivity;
import com.prinevel.thun.ThunApplication;
import com.prinevel.thun.card.YourCardActivity;
import com.prinevel.thun.customViews.ProfileImageView;
import com.prinevel.thun.profile.ThunProfile;
import com.prinevel.thun.util.UiUtils;
import com.prinevel.thun.vouchers.VouchersActivity;

import app.mvp.loading.LoadingActivity;
import app.util.ViewUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;


import java.util.ArrayList;
import java.util.List;

public class ThunLoversActivity extends LoadingActivity<ThunLoversView, ThunLoversPresenter> implements ThunLoversView, View.OnClickListener {
	private ProfileImageView avatarView;
	private ImageView headerImage;
	private TextView nameText;
	private TextView pointsText;
	private ImageView pointsIcon;
	private TextView thresholdText;
	private ImageView restartImage;
	private TextView restartText;
	private SpannableString pointsLabel;
	private Context activityContext;
	private RecyclerView contentList;
	/**
	 * Full tier table from the application, restart tiers included; showPoints filters it on each
	 * call.
	 */
	private List<ThunProfile.TierInfo> tiers;
	private View containerView;
	private View restartLayout;
	/**
	 * Dark-then-light red pair used for the gradient on the points text and the restart text.
	 */
	private int[] gradientColors;

	private void bindViews() {
		avatarView = ViewUtils.findView(this, R.id.profile_avatar_view);
		headerImage = ViewUtils.findView(this, R.id.header_image_view);
		nameText = ViewUtils.findView(this, R.id.profile_name_text_view);
		pointsText = ViewUtils.findView(this, R.id.points_text_view);
		thresholdText = ViewUtils.findView(this, R.id.threshold_text_view);
		restartText = ViewUtils.findView(this, R.id.program_restart_text_view);
		restartImage = ViewUtils.findView(this, R.id.program_restart_image_view);
		pointsIcon = ViewUtils.findView(this, R.id.points_icon);
		containerView = ViewUtils.findView(this, R.id.container_view);
		restartLayout = ViewUtils.findView(this, R.id.constraintLayout_restartProgram_reward);

		// The value is in pixels and raises the avatar above the header image.
		avatarView.setElevation(16);

		gradientColors = new int[]{getResources().getColor(R.color.thunRedDark), getResources().getColor(R.color.thunRedLight)};
	}

	@Override
	protected ThunLoversPresenter createPresenter() {
		return new ThunLoversPresenter();
	}

	@Override
	public void showProfile(ThunProfile.Profile profile) {
		avatarView.loadAvatarResized(profile.getAvatarUrl(), R.drawable.ic_profile_placeholder);
		avatarView.setThunClubStatus(profile.getThunClubStatus());

		// The header background is chosen by passing the club status to getTierBackground, and
		// Glide center-crops it into the header image.
		RequestBuilder<Drawable> request = Glide.with(this).load(getTierBackground(profile.getThunClubStatus()));
		request.apply(new RequestOptions().centerCrop());
		request.into(headerImage);

		// The tier's display name becomes the threshold label text.
		String intValue = ThunApplication.getInstance().getTierName(profile.getThunTier());

		// A name ending in r, in any case, marks a restart tier. The trailing letter is dropped
		// before display (a name Xr shows as X), and the restart text and image replace the points
		// icon.
		if (intValue.toLowerCase().endsWith("r")) {
			intValue = intValue.substring(0, intValue.length() - 1);
			restartText.setVisibility(View.VISIBLE);
			restartImage.setVisibility(View.VISIBLE);
			pointsIcon.setVisibility(View.GONE);

			UiUtils.applyGradient(restartText, gradientColors);
		}
		thresholdText.setText(intValue);

		// Full name is shown as first and last name joined by one space.
		nameText.setText(profile.getFirstName() + " " + profile.getLastName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// use_voucher_button opens the voucher list; card_regulation opens the terms content
			// page.
			case R.id.use_voucher_button:
				this.startActivity(new Intent(this, VouchersActivity.class));
				break;
			case R.id.card_regulation:
				ContentPageActivity.loadContentPageinActivity(this, getString(R.string.terms_condition_title), getString(R.string.terms_content_page_name), false, false);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityContext = this;

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The built-in title is hidden, and the activity title is shown in the toolbar's own
		// toolbar_title view instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(getTitle());

		contentList = ViewUtils.findView(this, R.id.content_list);
		contentList.setLayoutManager(new LinearLayoutManager(this));
		// Nested scrolling is switched off so the list does not take part in nested scrolling with
		// its parent.
		contentList.setNestedScrollingEnabled(false);

		DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_program_tiers));
		contentList.addItemDecoration(divider);
		// Read once here; showPoints iterates over it, so it has to be set before points are
		// delivered.
		tiers = ThunApplication.getInstance().getTiers();

		ViewUtils.setOnClickAll(this, this, R.id.use_voucher_button);
		findViewById(R.id.card_regulation).setOnClickListener(this);

		bindViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_card) {
			startActivity(new Intent(this, YourCardActivity.class));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void showPoints(int points, int thunClubStatus) {

		// Splits the tiers: non-restart tiers go into the list, and a restart tier only sets the
		// flag.
		ArrayList<ThunProfile.TierInfo> onlyLovers = new ArrayList<>(0);
		boolean showProgramRestart = false;
		for (int i = 0; i < tiers.size(); i++) {
			if (!tiers.get(i).getName().toLowerCase().endsWith("r")) {
				onlyLovers.add(tiers.get(i));
			} else {
				showProgramRestart = true;
			}
		}

		if (showProgramRestart) {
			// With a restart tier present, the max of the last listed tier is the threshold, so
			// onlyLovers needs at least one entry here. When the balance is above it, the whole
			// container takes the lovers or club background; for example, a last max of 500 with
			// 620 points switches it.
			double maxLove = onlyLovers.get(onlyLovers.size() - 1).getMax();
			if (maxLove < points) {
				if (thunClubStatus == 0) {
					containerView.setBackgroundResource(R.drawable.bg_tier_lovers);
				} else {
					containerView.setBackgroundResource(R.drawable.bg_tier_thun_club);
				}

			}
		} else {
			// Without a restart tier, the restart banner is hidden.
			restartLayout.setVisibility(View.GONE);
		}

		contentList.setAdapter(new TierListAdapter(onlyLovers, points, thunClubStatus));

		// Singular label for exactly one point, plural otherwise: 1 point, 0 points, 5 points.
		final String pointsString = getString(points == 1 ? R.string.point : R.string.points);
		pointsLabel = new SpannableString(pointsString);
		// An absolute-size span over the whole label sizes it apart from the number. The label is
		// then appended after the number, so one TextView shows both.
		pointsLabel.setSpan(new AbsoluteSizeSpan(activityContext.getResources().getDimensionPixelSize(R.dimen.profile_points_label_text_size)), 0, pointsString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		pointsText.setText(String.valueOf(points));
		pointsText.append(pointsLabel);
		UiUtils.applyGradient(pointsText, gradientColors);
	}

	@Override
	public void showSummaryError(String message) {
		// Summary and profile errors both end in the same load-failure handling.
		onLoadFailed(message);
	}

	@Override
	public void showProfileError(String message) {
		onLoadFailed(message);
	}

	/**
	 * Maps 1, 2 and 3 to the gold, platinum and gold plus headers; any other value, including 0,
	 * gets the default header.
	 */
	private int getTierBackground(int tier) {
		switch (tier) {
			case 1:
				return R.drawable.bg_header_profile_gold;
			case 2:
				return R.drawable.bg_header_profile_platinum;
			case 3:
				return R.drawable.bg_header_profile_gold_plus;
			default:
				return R.drawable.bg_header_profile;
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_tier_info;
	}

	@Override
	public int getScreenName() {
		return R.string.screen_thun_lovers;
	}
}
