/*
 * Shows a titleless, non-cancelable dialog after a challenge is completed, with the heading and
 * points passed in, a button back to earning points and, when prizes exist, a button to vouchers.
 * newInstance stores the three values as arguments, onCreateView configures the dialog window, and
 * onViewCreated reads the values back, binds the views and wires the buttons. Its last step starts
 * loadSummary, which fetches the account summary asynchronously while progressBar tracks the
 * request. On success it writes the balance of the tier's primary metric into balanceTextView.
 */
package com.prinevel.thun.challenge;

import it.thun.app.THUN.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.customViews.PointsView;
import com.prinevel.thun.earnPoints.challenges.EarnPointsActivity;
import com.prinevel.thun.util.UiUtils;
import com.prinevel.thun.vouchers.VouchersActivity;

import app.util.ViewUtils;
import app.core.sdk.util.MessageUtils;


public class ChallengeCompletedDialog extends DialogFragment {

    /**
     * Bound in onViewCreated and filled by the summary success callback, which is also the only
     * code that makes it visible.
     */
    private TextView balanceTextView;
    private ProgressBar progressBar;

    /**
     * Shows the progress bar, then refreshes the summary. A failure shows the message text and
     * hides the bar; a success hides the bar and renders the balance.
     */
    private void loadSummary() {
        this.showProgress(true);
        StellarSummary.refreshSummary(new StellarSummary.SummaryReceivedListener() {
            @Override
            public void failure(String s) {
                // Both callbacks first check isAdded, because the reply can arrive after the
                // dialog is dismissed, when its context and resources are no longer available.
                if (ChallengeCompletedDialog.this.isAdded()) {
                    MessageUtils.showMessage(ChallengeCompletedDialog.this.getContext(), s);
                    ChallengeCompletedDialog.this.showProgress(false);
                }
            }

            @Override
            public void success(StellarSummary.Model.Summary summary) {
                if (ChallengeCompletedDialog.this.isAdded()) {
                    ChallengeCompletedDialog.this.showProgress(false);
                    // The balance is looked up in the metrics map by the tier's primary metric
                    // name and cast to int, which drops the fraction, so 1250.9 becomes 1250.
                    String primaryMetricName = summary.getTier().getPrimaryMetricName();
                    StellarSummary.Model.Metric primaryMetric = summary.getMetrics().get(primaryMetricName);
                    int balance = (int) primaryMetric.getBalance();
                    // The points label gets an absolute text size over its full length, so it
                    // renders smaller than the number, for example "1250 " followed by the label
                    // in the smaller size.
                    String points = ChallengeCompletedDialog.this.getResources().getString(R.string.earn_points_label);
                    final SpannableString smaller = new SpannableString(points);
                    smaller.setSpan(new AbsoluteSizeSpan(
                            ChallengeCompletedDialog.this.getContext().getResources().getDimensionPixelSize(R.dimen.new_balance_label_text_size)),
                            0, points.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    // Calling setText and then append keeps the size span on the label only; the
                    // trailing space separates the number from the label.
                    ChallengeCompletedDialog.this.balanceTextView.setText(String.valueOf(balance) + " ");
                    ChallengeCompletedDialog.this.balanceTextView.append(smaller);
                    ChallengeCompletedDialog.this.balanceTextView.setVisibility(View.VISIBLE);
                    UiUtils.applyGradient(ChallengeCompletedDialog.this.balanceTextView,
                            new int[]{
                                    ChallengeCompletedDialog.this.getResources().getColor(R.color.thunRedDark),
                                    ChallengeCompletedDialog.this.getResources().getColor(R.color.thunRedLight),
                            });
                }
            }
        });
    }

    /**
     * Switches between VISIBLE and INVISIBLE, so the bar keeps its layout space; does nothing if
     * the layout has no progress bar.
     */
    private void showProgress(boolean to) {
        if (this.progressBar != null) {
            if (to) {
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                this.progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The keys "heading", "metric_amount" and "has_reward" must match the keys read in
     * onViewCreated.
     */
    public static ChallengeCompletedDialog newInstance(String heading, double points, boolean hasPrizes) {
        ChallengeCompletedDialog fragment = new ChallengeCompletedDialog();
        Bundle args = new Bundle();
        args.putString("heading", heading);
        args.putDouble("metric_amount", points);
        args.putBoolean("has_reward", hasPrizes);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_challenge_completed, container);
        // The title feature is requested here, before the dialog sets its content, because window
        // features cannot be requested after that; the transparent background lets the layout's
        // own shape show.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside taps do not close the dialog, so the user can only leave
        // through one of its buttons.
        this.setCancelable(false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView heading = view.findViewById(R.id.heading_text_view);
        ImageView headerImageView = view.findViewById(R.id.header_image_view);
        ImageView bannerImageView = view.findViewById(R.id.banner_image_view);
        PointsView pointsView = view.findViewById(R.id.points_view);
        Button earnOtherChallenges = view.findViewById(R.id.earn_other_points_button);
        Button prizesList = view.findViewById(R.id.vouchers_list_button);

        this.balanceTextView = view.findViewById(R.id.new_balance_text_view);
        this.progressBar = view.findViewById(R.id.progress_bar);

        Glide.with(getActivity()).load(getResources().getDrawable(R.drawable.bg_prize_header)).into(headerImageView);
        Glide.with(getActivity()).load(getResources().getDrawable(R.drawable.bg_prize_banner)).into(bannerImageView);

        // These defaults apply when no arguments were set: an empty heading, zero points and no
        // vouchers button.
        String headingString = "";
        double points = 0;
        boolean hasPrizes = false;
        if (getArguments() != null) {
            headingString = getArguments().getString("heading", "");
            points = getArguments().getDouble("metric_amount");
            hasPrizes = getArguments().getBoolean("has_reward");
        }
        ViewUtils.setHtmlOrHide(heading, headingString);
        // The points are drawn with the same dark-to-light red pair that is later used for the
        // balance gradient.
        pointsView.bindPoints(getContext(), points, new int[]{getResources().getColor(R.color.thunRedDark), getResources().getColor(R.color.thunRedLight)});

        earnOtherChallenges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons open their target activity with FLAG_ACTIVITY_CLEAR_TOP, finish the
                // hosting activity and dismiss this dialog.
                Intent i = new Intent(getActivity(), EarnPointsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().finish();
                dismiss();
            }
        });

        if (hasPrizes) {
            prizesList.setVisibility(View.VISIBLE);
            prizesList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), VouchersActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finish();
                    dismiss();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes up no space.
            prizesList.setVisibility(View.GONE);
        }

        // Called last, once balanceTextView and progressBar are bound, because loadSummary and its
        // callbacks write to them.
        loadSummary();
    }
}
