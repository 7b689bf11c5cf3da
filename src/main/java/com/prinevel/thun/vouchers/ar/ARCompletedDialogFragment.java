/*
 * Dialog shown after an AR challenge is triggered. It submits a response when the challenge allows
 * one, then shows a refreshed points balance, a won voucher or a plain congratulation; otherwise
 * it shows a default message. The challenge travels as JSON in the arguments and is parsed in
 * onCreate. Views are bound in onCreateView, and onViewCreated starts the network flow. Server
 * callbacks check isAdded before touching views or resources, because they can arrive after the
 * dialog is gone. The buttons leave through goToHome or goToVoucherList, which dismiss before
 * starting the next screen.
 */
package com.prinevel.thun.vouchers.ar;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.customViews.CurvedTextView;
import com.prinevel.thun.customViews.PointsView;
import com.prinevel.thun.home.HomeActivity;
import com.prinevel.thun.util.UiUtils;
import com.prinevel.thun.vouchers.VouchersActivity;
import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.detail.VoucherDetailsActivity;

import app.common.core.util.AlertUtils;
import app.util.ViewUtils;


public class ARCompletedDialogFragment extends DialogFragment {

    /**
     * Argument key under which newInstance stores the challenge JSON and onCreate reads it back.
     */
    public static final String CHALLENGE = "challenge";

    /**
     * Parsed once in onCreate and read by each later step for the heading, points amount, id and
     * respondable flag.
     */
    private StellarChallenges.Model.Challenge mChallenge;

    private Button mPrimaryButton;
    private Button mSecondaryButton;
    private ProgressBar mProgressBar;
    private TextView mTitleTextView;
    private TextView mRewardLabel;
    private TextView mRewardTextView;
    private ImageView mRewardImageView;
    private CurvedTextView mCurvedView;
    private PointsView mPointsView;

    /**
     * CLEAR_TOP finishes the activities above an existing HomeActivity in the task, so returning
     * home also discards the AR screens stacked on top of it.
     */
    private void goToHome() {
        dismiss();
        Intent intent = new Intent(getContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void goToVoucherDetail(VoucherLoader.VoucherItem item) {
        dismiss();
        Intent intent = new Intent(getContext(), VoucherDetailsActivity.class);
        intent.putExtra("REWARD_ID", item.getId());
        startActivity(intent);
    }

    private void goToVoucherList() {
        dismiss();
        Intent intent = new Intent(getContext(), VouchersActivity.class);
        startActivity(intent);
    }

    /**
     * Serialising the challenge with Gson stores it in the arguments Bundle, which the framework
     * restores when it recreates the fragment, so build instances through this factory.
     */
    public static ARCompletedDialogFragment newInstance(StellarChallenges.Model.Challenge challenge) {
        ARCompletedDialogFragment fragment = new ARCompletedDialogFragment();
        Bundle bundle = new Bundle();

        bundle.putString(CHALLENGE, new Gson().toJson(challenge));

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are set only by newInstance; a fragment created any other way has none, and
        // this line fails.
        String jsonChallenge = getArguments().getString(CHALLENGE);
        mChallenge = new Gson().fromJson(jsonChallenge, StellarChallenges.Model.Challenge.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_completed_ar, container);

        // Title removal is requested on the dialog window before the dialog receives its content
        // view, while requestFeature is still allowed. The transparent background drops the
        // default dialog frame around the layout.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable: back presses and outside touches do not close it, so the buttons are the
        // only way out.
        this.setCancelable(false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRewardLabel = (TextView) view.findViewById(R.id.reward_label);
        mRewardTextView = (TextView) view.findViewById(R.id.reward_text_view);
        mRewardImageView = (ImageView) view.findViewById(R.id.reward_image_view);
        mCurvedView = (CurvedTextView) view.findViewById(R.id.completed_text_view);

        mTitleTextView = (TextView) view.findViewById(R.id.heading_text_view);
        ViewUtils.setHtmlOrHide(mTitleTextView, mChallenge.getHeading());

        mPointsView = (PointsView) view.findViewById(R.id.points_view);
        // The same dark-to-light red color pair is used again later for the gradient on the reward
        // text.
        mPointsView.bindPoints(getContext(), mChallenge.getMetricAmount(), new int[]{
                getResources().getColor(R.color.thunRedDark),
                getResources().getColor(R.color.thunRedLight)
        });

        ImageView headerImageView = (ImageView) view.findViewById(R.id.header_image_view);
        Glide.with(getActivity()).load(getResources().getDrawable(R.drawable.bg_prize_header)).into(headerImageView);
        ImageView bannerImageView = (ImageView) view.findViewById(R.id.banner_image_view);
        Glide.with(getActivity()).load(getResources().getDrawable(R.drawable.bg_prize_banner)).into(bannerImageView);

        mPrimaryButton = (Button) view.findViewById(R.id.primary_button);
        // At first both buttons go home; showReward later points the primary button at the voucher
        // list once the reward has loaded.
        mPrimaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHome();
            }
        });

        mSecondaryButton = (Button) view.findViewById(R.id.secondary_button);
        mSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHome();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flow starts here, after onCreateView, because every branch writes to the views bound
        // there.
        if (mChallenge.isRespondable()) {
            respond(mChallenge.getId());
        } else {
            showDefaultMessage();
        }
    }

    /**
     * Submits an empty response for the challenge id. On success the outcome is chosen in order:
     * points first, then a secondary reward, then a plain congratulation. For example, a challenge
     * worth 50 points that also returns a reward shows only the balance, while one worth 0 with a
     * reward shows the voucher.
     */
    private void respond(int id) {
        StellarChallenges.submitChallengeResponse(id, "", new StellarChallenges.ChallengeResponseReceivedListener() {
            @Override
            public void failure(String message) {
                if (isAdded()) {
                    AlertUtils.showError(getContext(), message);
                    // Re-enabling the primary button lets the user still leave the dialog after a
                    // failed submission.
                    mPrimaryButton.setEnabled(true);
                }
            }

            @Override
            public void success(StellarChallenges.Model.ChallengeResponse response) {

                if (mChallenge.getMetricAmount() > 0d) {
                    showBalance();
                } else if (response.getSecondaryReward() != null) {
                    showReward(response.getSecondaryReward());
                } else {
                    showCongrats();
                }
            }
        });
    }

    private void showBalance() {
        showProgress(true);
        mPointsView.setVisibility(View.VISIBLE);
        mRewardLabel.setText(R.string.earn_points_new_balance);
        mPrimaryButton.setEnabled(true);
        // The application context is captured now because the broadcast below is sent even if the
        // dialog is detached before the summary arrives, when getContext would return null.
        final Context appContext = getContext() != null ? getContext().getApplicationContext() : null;

        StellarSummary.refreshSummary(new StellarSummary.SummaryReceivedListener() {
            @Override
            public void failure(String message) {
                if (isAdded()) {
                    AlertUtils.showError(getContext(), message);
                    showProgress(false);
                }
            }

            @Override
            public void success(StellarSummary.Model.Summary summary) {
                if (isAdded()) {
                    showProgress(false);
                    String metricName = summary.getTier().getPrimaryMetricName();
                    // Balance of the tier's primary metric, cast to int so any fraction is
                    // dropped, e.g. 1250.75 becomes 1250.
                    int balance = (int) summary.getMetrics().get(metricName).getBalance();

                    String balanceText = getResources().getString(R.string.earn_points_label);
                    SpannableString legendText = new SpannableString(balanceText);
                    // The size span covers only the label text, so after the append the number
                    // keeps the view's normal size and only the label uses
                    // new_balance_label_text_size.
                    legendText.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.new_balance_label_text_size)), 0, balanceText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    mRewardTextView.setText(String.valueOf(balance) + " ");
                    mRewardTextView.append(legendText);
                    mRewardTextView.setVisibility(View.VISIBLE);

                    UiUtils.applyGradient(mRewardTextView, new int[]{
                            getResources().getColor(R.color.thunRedDark),
                            getResources().getColor(R.color.thunRedLight)});
                }

                // Sent on every successful refresh, attached or not, so receivers of
                // action_earn_points learn of the new summary even after this dialog is gone.
                Intent intent = new Intent("action_earn_points");
                if (appContext != null) {
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                }
            }
        });
    }

    private void showCongrats() {
        // Used when a response was accepted but the challenge has no points and the response
        // carries no secondary reward.
        mPointsView.setVisibility(View.GONE);
        mRewardImageView.setImageResource(R.drawable.ic_ar_congrats);
        mRewardLabel.setText(R.string.ar_challenge_completed);
        mPrimaryButton.setEnabled(true);
    }

    /**
     * Used when the challenge cannot be responded to: no request is made, and the curved banner
     * text is replaced as well.
     */
    private void showDefaultMessage() {
        mPointsView.setVisibility(View.GONE);
        mRewardImageView.setImageResource(R.drawable.ic_ar_congrats);
        mRewardLabel.setText(R.string.ar_challenge_default);
        mPrimaryButton.setEnabled(true);
        mCurvedView.setText(R.string.ar_challenge_default_banner);
    }

    /**
     * The null check covers calls made before onCreateView has bound the bar; hiding uses
     * INVISIBLE so the bar keeps its layout space.
     */
    private void showProgress(boolean show) {
        if (mProgressBar != null) {
            if (show) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showReward(JsonObject jsonRewardObject) {
        mPointsView.setVisibility(View.GONE);
        mRewardImageView.setImageResource(R.drawable.ic_ar_voucher);
        mRewardLabel.setText(R.string.you_won_a_voucher);
        mSecondaryButton.setVisibility(View.VISIBLE);
        mPrimaryButton.setText(R.string.your_vouchers);

        // Without a nested reward object the method stops after the static labels, and no reward
        // is fetched.
        if (!jsonRewardObject.has("reward")) {
            return;
        }

        JsonObject jsonReward = jsonRewardObject.getAsJsonObject("reward");
        // The nested reward object must carry a numeric id, which is used to load the full reward.
        int rewardId = jsonReward.get("id").getAsInt();

        showProgress(true);
        StellarRewards.getReward(rewardId, new StellarRewards.RewardReceivedListener() {
            @Override
            public void failure(String message) {
                if (isAdded()) {
                    AlertUtils.showError(getContext(), message);
                    showProgress(false);
                }
            }

            @Override
            public void success(StellarRewards.Model.Reward reward) {
                if (isAdded()) {
                    showProgress(false);

                    // Wrapping the reward in VoucherItem supplies the heading shown in the reward
                    // text view.
                    VoucherLoader.VoucherItem item = new VoucherLoader.VoucherItem(reward);

                    ViewUtils.setHtmlOrHide(mRewardTextView, item.getHeading());
                    UiUtils.applyGradient(mRewardTextView, new int[]{
                            getResources().getColor(R.color.thunRedDark),
                            getResources().getColor(R.color.thunRedLight)});

                    mPrimaryButton.setEnabled(true);
                    // Only after the reward loads does the primary button switch from going home
                    // to opening the voucher list; the secondary button still goes home.
                    mPrimaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToVoucherList();
                        }
                    });
                }
            }
        });
    }
}
