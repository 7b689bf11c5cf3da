/*
 * Shows how far the user is from the next tier reward. createPresenter builds a
 * TierProgressPresenter from the application's tier list. onViewCreated shows the content at once,
 * caches the text and progress views, and wires the program card and the earn-points button. When
 * data arrives, the presenter calls showTierProgress, which fills the cached views and reveals the
 * next-reward card. The "show_thun_program" argument set in newInstance decides whether the
 * program card is visible.
 */
package com.prinevel.thun.vouchers.progress;

import it.thun.app.THUN.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import app.mvp.loading.LoadingFragment;
import app.util.ViewUtils;

import com.prinevel.thun.ThunApplication;
import com.prinevel.thun.earnPoints.challenges.EarnPointsActivity;
import com.prinevel.thun.info.ThunLoversActivity;
import com.prinevel.thun.profile.ThunProfile;


import java.util.List;

public class TierProgressFragment extends LoadingFragment<TierProgressView, TierProgressPresenter> implements TierProgressView, View.OnClickListener {

    /**
     * These views are cached in onViewCreated and are null before it, so showTierProgress must not
     * run earlier.
     */
    private TextView tierNameView;
    private TextView descriptionView;
    private TextView valueView;
    private TextView thresholdView;
    private ProgressBar progressBar;
    private TextView upcomingVoucherView;
    private View nextRewardCard;
    private TextView titleView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_vouchers_empty;
    }

    /**
     * The flag travels as a fragment argument, so it survives the system recreating the fragment.
     */
    public static TierProgressFragment newInstance(boolean showThunProgram) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("show_thun_program", showThunProgram);
        TierProgressFragment fragment = new TierProgressFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected TierProgressPresenter createPresenter() {
        // The application's tier list goes straight to the presenter, which skips the tier lookup
        // when the list is null.
        List<ThunProfile.TierInfo> tiers = ((ThunApplication) getContext().getApplicationContext()).getTiers();
        return new TierProgressPresenter(tiers);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.thun_program_card_view:
                startActivity(new Intent(getActivity(), ThunLoversActivity.class));
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Content is shown before any data arrives; the progress card fills in later through
        // showTierProgress.
        showContent();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key defaults to showing the card. With no arguments at all, the card keeps
            // its layout visibility.
            boolean showThunProgram = arguments.getBoolean("show_thun_program", true);
            view.findViewById(R.id.thun_program_card_view).setVisibility(showThunProgram ? View.VISIBLE : View.GONE);
        }

        view.findViewById(R.id.label_text_view).setVisibility(View.GONE);
        tierNameView = view.findViewById(R.id.tier_name_text_view);
        titleView = view.findViewById(R.id.title_text_view);
        descriptionView = view.findViewById(R.id.description_text_view);
        valueView = view.findViewById(R.id.value_text_view);
        thresholdView = view.findViewById(R.id.threshold_text_view);
        progressBar = view.findViewById(R.id.progress_bar);
        upcomingVoucherView = view.findViewById(R.id.upcoming_voucher_text_view);
        nextRewardCard = view.findViewById(R.id.card_next_reward);
        view.findViewById(R.id.earn_points_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), EarnPointsActivity.class);
                startActivity(i);
            }
        });
        // Elevation is given in pixels here, not dp.
        ViewCompat.setElevation(view.findViewById(R.id.earn_voucher_image_view), 16.0F);
        ViewCompat.setElevation(view.findViewById(R.id.sky_image_view), 16.0F);
        // Routes the program card's clicks to onClick, which opens the program info screen.
        ViewUtils.setOnClickAll(getActivity(), this, R.id.thun_program_card_view);
    }

    @Override
    public void showTierProgress(String voucherTitle, int currentPoints, ThunProfile.TierInfo currentTier, ThunProfile.TierInfo nextTier) {
        // The tier name shown is the next tier's, the one the user is working toward.
        tierNameView.setText(nextTier.getName());
        valueView.setText(String.format(getString(R.string.euro_format), voucherTitle));
        // Remaining points are the threshold minus the current points, cast to int. For example, a
        // threshold of 500 and 320 points shows 180.
        descriptionView.setText(String.format(getString(R.string.points_format), "" + (int) (currentTier.getPointsToReachNextTier() - currentPoints)));
        titleView.setText(R.string.voucher_missing_text);
        thresholdView.setText(String.format(getString(R.string.pt_format), "" + (int) currentTier.getPointsToReachNextTier()));
        // The bar's maximum is the threshold, so 320 points against 500 fills about 64 percent.
        progressBar.setMax((int) currentTier.getPointsToReachNextTier());
        progressBar.setProgress(currentPoints);
        upcomingVoucherView.setVisibility(View.VISIBLE);
        nextRewardCard.setVisibility(View.VISIBLE);
    }
}
