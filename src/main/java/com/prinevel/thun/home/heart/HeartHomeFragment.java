/*
 * Shows the user's points balance on a heart-shaped progress view, with the tier name and a round
 * avatar. The presenter delivers a summary and a profile in separate calls. Each call stores its
 * model and calls updateContent, which renders only once both are present and then clears them. A
 * receiver registered in onViewCreated and unregistered in onDestroyView asks the presenter to
 * refresh or reload when points or the profile change. The progress maximum is taken from the tier
 * bounds when the views are bound, and the balance is animated in after a one-second delay.
 */
package com.prinevel.thun.home.heart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.ThunApplication;
import com.prinevel.thun.customViews.HeartProgress;
import com.prinevel.thun.customViews.HeartProgressBackground;
import com.prinevel.thun.home.ContentRefreshListener;
import com.prinevel.thun.profile.ThunProfile;

import app.ui.refresh.RefreshFragment;
import app.util.ViewUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import it.thun.app.THUN.R;

import java.util.List;

public class HeartHomeFragment extends RefreshFragment<HeartHomeView, HeartHomePresenter>
    implements HeartHomeView {

  private HeartProgress heartProgress;
  private HeartProgress loadingHeartProgress;

  private HeartProgressBackground heartProgressBackground;

  private View bottomSpacerView;

  private TextView pointsValueTextView, pointsLabelTextView, thresholdTextView;
  private View heartRootView;

  private ImageView restartHeartImage;
  private Animation heartbeatAnimation;

  private ThunProfile.Profile profile;
  private StellarSummary.Model.Summary summary;

  private ContentRefreshListener listener;

  /**
   * Avatar edge in pixels, computed from 50dp in bindViews and used as both width and height of
   * the Glide crop; at density 2.0 it is 100.
   */
  private int avatarSize;

  /**
   * Earning points triggers the presenter's refreshData, while a profile change triggers loadData;
   * any other action is ignored.
   */
  private BroadcastReceiver receiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

          if (intent != null) {
            String action = intent.getAction();

            if (action.equals("action_earn_points")) {
              getPresenter().refreshData();
            } else if (action.equals("action_profile_change")) {
              getPresenter().loadData();
            }
          }
        }
      };
  /**
   * Kept from onViewCreated so that onDestroyView unregisters the receiver through the same
   * context it was registered with.
   */
  private Context context;

  @Override
  protected int getContentLayoutId() {
    return R.layout.fragment_heart_progress;
  }

  private void bindViews(View view) {

    avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

    pointsValueTextView = (TextView) ViewUtils.findViewInView(view, R.id.points_value_text_view);
    thresholdTextView = (TextView) ViewUtils.findViewInView(view, R.id.threshold_text_view);
    pointsLabelTextView = (TextView) ViewUtils.findViewInView(view, R.id.points_label_text_view);
    heartProgressBackground = (HeartProgressBackground) ViewUtils.findViewInView(view, R.id.heart_progress_background);
    heartProgress = (HeartProgress) ViewUtils.findViewInView(view, R.id.heart_progress);
    loadingHeartProgress = (HeartProgress) ViewUtils.findViewInView(view, R.id.loading_heart_progress);
    heartRootView = ViewUtils.findViewInView(view, R.id.heart_root_view);
    heartbeatAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.heartbeat);
    restartHeartImage = (ImageView) ViewUtils.findViewInView(view, R.id.imageView_restartProgram_heart);
    bottomSpacerView = ViewUtils.findViewInView(view, R.id.bottom_spacer_tier);

    heartRootView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            playHeartbeat();
          }
        });

    // The loading heart gets the placeholder avatar at once, since no profile URL is known yet.
    loadAvatar(null, R.drawable.avatar_icon, loadingHeartProgress);

    List<ThunProfile.TierInfo> tierInfos = ThunApplication.getInstance().getTiers();

      // Trace: tiers with bounds 0–500 and 500–1500 give max 1500; a null or empty tier list
      // leaves the maximum at 0.
      double max =0;

      // The progress maximum is the highest bound over all tiers
      if (tierInfos != null) {
          for (ThunProfile.TierInfo tier : tierInfos) {
              if (max < tier.getMin()) {
                  max = tier.getMin();
              }

              if (max < tier.getMax()) {
                  max = tier.getMax();
              }
          }
      }
      heartProgress.setMax((float) max);
  }

  private void playHeartbeat() {
    heartbeatAnimation.reset();
    heartRootView.startAnimation(heartbeatAnimation);
  }

  /**
   * Only HeartProgress targets are handled. An empty or null URL falls back to the drawable id,
   * and the bitmap is circle-cropped to an avatarSize square before being handed to the view.
   */
  private void loadAvatar(String url, Integer defaultImageId, View target) {

    if (target != null && target instanceof HeartProgress) {
      final HeartProgress avatarView = (HeartProgress) target;

      RequestOptions options = new RequestOptions().circleCrop().override(avatarSize, avatarSize);

      RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();

      builder.load(TextUtils.isEmpty(url) ? defaultImageId : url);
      builder.apply(options);
      builder.into(
          new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
              avatarView.setAvatarImage(bitmap);
              // The view draws the avatar itself, so it must be invalidated to repaint with the
              // new bitmap.
              avatarView.invalidate();
            }
          });
    }
  }

  /**
   * Called after each half of the data arrives. Once both halves are present, it fills the tier,
   * points, club status and avatar, starts the progress animation and reports success to the host.
   */
  private void updateContent() {

    // Both profile and summary are needed before the content can be shown
    if (profile == null || summary == null) return;

    String tierName = ThunApplication.getInstance().getTierName(profile.getThunTier());

    // A tier name ending in "r" marks a restarted program; the suffix is not displayed
    boolean Rbool = tierName.toLowerCase().endsWith("r");

    if (Rbool) {
        tierName = tierName.substring(0, tierName.length() - 1);
        restartHeartImage.setVisibility(View.VISIBLE);
        bottomSpacerView.setVisibility(View.GONE);
    } else {
        restartHeartImage.setVisibility(View.GONE);
        bottomSpacerView.setVisibility(View.VISIBLE);
    }
      thresholdTextView.setText(tierName);

      String metricName = summary.getTier().getPrimaryMetricName();

      // Stays 0 when the summary has no metric under the tier's primary metric name, so the heart
      // then animates to empty.
      int balance = 0;

      StellarSummary.Model.Metric metric = (StellarSummary.Model.Metric) summary.getMetrics().get(metricName);

      if (metric != null) {
          balance = (int) metric.getBalance();

          // The label is replaced only when the metric supplies one; otherwise the layout's text
          // remains.
          if (!TextUtils.isEmpty(metric.getLabel()))
              pointsLabelTextView.setText(metric.getLabel().toLowerCase());
      }


    pointsValueTextView.setText(String.valueOf(balance));
    heartProgress.setThunClubMember(profile.getThunClubStatus());
    heartProgressBackground.setThunClubMember(profile.getThunClubStatus());

    loadAvatar(profile.getAvatarUrl(), R.drawable.avatar_default_icon, heartProgress);

    animateProgress(balance);

    // Clearing both means the next render waits for a fresh summary and a fresh profile, so a lone
    // update of either model never redraws with stale data.
    profile = null;
    summary = null;

    if (listener != null) listener.onContentRefreshSuccess();
  }

  /**
   * Posts to the creating thread's looper and sets the progress after 1000 ms, so the fill starts
   * after the view has settled.
   */
  private void animateProgress(final int pts) {
    new Handler()
        .postDelayed(
            new Runnable() {
              @Override
              public void run() {
                heartProgress.setProgress(pts);
                heartProgress.animateProgress();
              }
            },
            1000);
  }

  @Override
  protected HeartHomePresenter createPresenter() {
    return new HeartHomePresenter();
  }

  @Override
  public void showProfile(ThunProfile.Profile profile) {
    this.profile = profile;
    updateContent();
  }

  @Override
  public void showSummary(StellarSummary.Model.Summary summary) {
    this.summary = summary;
    updateContent();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // The host is only notified of refresh success or failure when the activity implements
    // ContentRefreshListener.
    if (context instanceof ContentRefreshListener) this.listener = (ContentRefreshListener) context;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
  }

  @Override
  public void onLoadFailed(String message) {
	if (listener != null) listener.onContentRefreshFailure();
  }

  @Override
  public void onPause() {
    super.onPause();

    // Stops a heartbeat still running so it does not continue while the fragment is paused.
    heartRootView.clearAnimation();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Must precede bindViews and the registration below, which both rely on this view's context.
    context = view.getContext();

    bindViews(view);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_profile_change");
    intentFilter.addAction("action_earn_points");
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
  }
}
