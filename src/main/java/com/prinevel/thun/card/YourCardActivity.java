/*
 * Loyalty card screen that shows the member's avatar, name, card barcode, points balance, tier
 * label and vouchers. Each part is filled in when the matching ProfileEditView or
 * VouchersDownloadListener callback below is called. onCreate binds every view field, so the
 * callbacks depend on it having run. onLoadSuccess puts a VouchersFragment in vouchers_container,
 * and an empty voucher download puts a TierProgressFragment there instead and hides the voucher
 * labels. Tapping the barcode opens BarcodeActivity with the shown barcode text, and tapping the
 * history label opens ThunActivitiesActivity.
 */
package com.prinevel.thun.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentTransaction;

import app.sdk.core.base.AppHolder;
import app.ui.refresh.RefreshActivity;
import app.util.BarcodeGenerator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.BarcodeFormat;
import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.ThunApplication;
import com.prinevel.thun.activities.ThunActivitiesActivity;
import com.prinevel.thun.customViews.ProfileImageView;
import com.prinevel.thun.profile.ProfileEditView;
import com.prinevel.thun.profile.ProfilePresenter;
import com.prinevel.thun.profile.ThunProfile;
import com.prinevel.thun.vouchers.VouchersDownloadListener;
import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.list.VouchersFragment;
import com.prinevel.thun.vouchers.progress.TierProgressFragment;

import it.thun.app.THUN.R;

import java.util.List;

public class YourCardActivity extends RefreshActivity<ProfileEditView, ProfilePresenter>
        implements ProfileEditView, View.OnClickListener, VouchersDownloadListener {

    private ImageView headerImageView;
    private ProfileImageView avatarView;
    private TextView nameView;
    private ImageView barcodeImageView;
    private TextView barcodeTextView;
    private TextView pointsTextView;
    private TextView thresholdTextView;
    private TextView restartTitleView;
    private ImageView restartIconView;
    private ImageView pointsIconView;

    /**
     * Suffix span built in onSummaryReceivedSuccess; each new summary replaces it.
     */
    private SpannableString pointsLabel;

    /**
     * The text is set at once, but the bitmap waits until the image view has a measured size,
     * because the generator is given the view's width and height. The text set here is what
     * onClick later reads to open BarcodeActivity.
     */
    private void showBarcode(final String barcode) {
        barcodeTextView.setText(barcode);
        barcodeImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                barcodeImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                BarcodeGenerator.generateBitmapAsync(barcode, BarcodeFormat.CODE_39, barcodeImageView.getWidth(), barcodeImageView.getHeight(), getResources().getColor(R.color.thunOrangeDark), new BarcodeGenerator.BarcodeCallback() {
                    @Override
                    public void onBarcodeGenerated(Bitmap bitmap) {
                        // A null result keeps whatever bitmap the view already held.
                        if (bitmap != null) {
                            barcodeImageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Recolours each non-null compound drawable (left, top, right, bottom) to the given colour
     * resource; SRC_IN keeps each drawable's shape and replaces its colours.
     */
    private void tintCompoundDrawables(TextView textView, int tintColorId) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(tintColorId), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    private void applyGradient(TextView textView) {
        // The gradient runs horizontally from dark red at x = 0 to light red at x = 100. CLAMP
        // keeps the light red for any glyphs past 100 pixels, so a wide label ends in flat light
        // red.
        Shader textShader = new LinearGradient(0, 0, 100, 0,
                new int[]{ getResources().getColor(R.color.thunRedDark), getResources().getColor(R.color.thunRedLight) },
                new float[]{ 0, 1 }, Shader.TileMode.CLAMP);

        // The shader on the view's paint takes the place of the plain text colour for this view's
        // text.
        textView.getPaint().setShader(textShader);
    }

    // Presenter
    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    // Screen name
    @Override
    public int getScreenName() {
        return R.string.screen_your_card;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_your_card;
    }

    // Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView titleView = findViewById(R.id.toolbar).findViewById(R.id.toolbar_title);
        titleView.setText(getTitle());

        mSwipeRefreshLayout.setEnabled(false);

        headerImageView = findViewById(R.id.header_image_view);
        avatarView = findViewById(R.id.profile_image_view);
        avatarView.setElevation(16);
        nameView = findViewById(R.id.profile_name_text_view);
        barcodeTextView = findViewById(R.id.barcode_text_view);
        barcodeImageView = findViewById(R.id.barcode_image_view);
        // Clicks from the barcode image and the history label both go to onClick, which tells them
        // apart by view id.
        barcodeImageView.setOnClickListener(this);
        pointsTextView = findViewById(R.id.points_text_view);
        thresholdTextView = findViewById(R.id.threshold_text_view);
        restartIconView = findViewById(R.id.imageView_restartProgram_title);
        restartTitleView = findViewById(R.id.textView_restartProgram_title);
        pointsIconView = findViewById(R.id.points_icon);

        TextView historyView = findViewById(R.id.historical_points_text_view);
        historyView.setOnClickListener(this);
        // The history label gets the same red gradient text as the points, and red-tinted icons.
        applyGradient(historyView);
        tintCompoundDrawables(historyView, R.color.thunRed);
    }

    @Override
    public void onLoadSuccess() {
        super.onLoadSuccess();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment goes into the same container that onVouchersDownloadSuccess fills with a
        // TierProgressFragment when no vouchers come back.
        VouchersFragment fragment = VouchersFragment.newInstanceWithoutStore(0, false);
        transaction.replace(R.id.vouchers_container, fragment);
        transaction.commit();
    }

    // Click
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.barcode_image_view) {
            // The barcode is read back from the text view instead of a field. If that text is
            // empty, for example because showBarcode has not run yet, the tap is ignored.
            String barcode = barcodeTextView.getText().toString();
            if (!TextUtils.isEmpty(barcode)) {
                Intent intent = new Intent(YourCardActivity.this, BarcodeActivity.class);
                intent.putExtra(BarcodeActivity.barcodeExtra, barcode);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.historical_points_text_view) {
            startActivity(new Intent(YourCardActivity.this, ThunActivitiesActivity.class));
        }
    }

    @Override
    public void onProfileDownloadSuccess(ThunProfile.Profile updatedProfile, List<StellarNewProfile.Model.Datum> profileData) {
        // Avatar
        avatarView.loadAvatar(updatedProfile.getAvatarUrl());
        avatarView.setThunClubStatus(updatedProfile.getThunClubStatus());

        // Name
        StringBuilder builder = new StringBuilder();
        // The first name gets a trailing space only when it is present, and trim drops that space
        // when the last name is empty, so a first name alone shows without a trailing blank.
        if (!TextUtils.isEmpty(updatedProfile.getFirstName())) {
            builder.append(updatedProfile.getFirstName());
            builder.append(" ");
        }
        if (!TextUtils.isEmpty(updatedProfile.getLastName())) {
            builder.append(updatedProfile.getLastName());
        }
        nameView.setText(builder.toString().trim());

        // Barcode
        if (!TextUtils.isEmpty(updatedProfile.getLoyalCardId())) {
            showBarcode(updatedProfile.getLoyalCardId());
        }

        // Header background
        RequestBuilder<Drawable> request = Glide.with(this).load(headerBackgroundFor(updatedProfile.getThunClubStatus()));
        request.apply(new RequestOptions().centerCrop());
        request.into(headerImageView);

        String thunTier = updatedProfile.getThunTier();

        ThunApplication mainApp = ThunApplication.class.cast(AppHolder.getApplication());
        // Swaps the tier value from the profile for the display name that ThunApplication maps it
        // to.
        thunTier = mainApp.getTierName(thunTier);

        // A display name ending in r or R marks the restart case. The last character is dropped,
        // so "GoldR" shows as "Gold". The restart title and icon appear, and the points icon hides
        // but keeps its space (INVISIBLE). Otherwise the restart views are GONE and take no space.
        if (thunTier.toLowerCase().endsWith("r")) {
            thunTier = thunTier.substring(0, thunTier.length() - 1);
            restartTitleView.setVisibility(View.VISIBLE);
            restartIconView.setVisibility(View.VISIBLE);
            pointsIconView.setVisibility(View.INVISIBLE);
        } else {
            restartTitleView.setVisibility(View.GONE);
            restartIconView.setVisibility(View.GONE);
            pointsIconView.setVisibility(View.VISIBLE);
        }

        thresholdTextView.setText(thunTier);
    }

    /**
     * This overload and the other empty callbacks below satisfy the interfaces but do nothing
     * here, so failures leave the views as they were.
     */
    @Override
    public void onProfileDownloadSuccess(StellarNewProfile.Model.Profile profile, List<StellarNewProfile.Model.Datum> profileData) {

    }

    @Override
    public void onProfileDownloadFailure(String message) {

    }

    @Override
    public void onProfileUpdateSuccess() {

    }

    @Override
    public void onProfileUpdateFailure(String message) {

    }

    @Override
    public void onAvatarUpdateSuccess() {

    }

    @Override
    public void onAvatarUpdateFailure(String message) {

    }

    @Override
    public void onSummaryReceivedFailure(String message) {

    }

    @Override
    public void onSummaryReceivedSuccess(StellarSummary.Model.Summary summary) {
        // The tier names its primary metric, and that name is the key into the summary's metrics
        // map.
        String defaultMetric = summary.getTier().getPrimaryMetricName();
        StellarSummary.Model.Metric metric = summary.getMetrics().get(defaultMetric);

        int points = (int) metric.getBalance();
        // The label gets a leading space and is lower-cased. For example, a balance cast to 120
        // with label "Points" renders as "120 points", where only the suffix uses
        // profile_points_label_text_size.
        String pointsLabelText = " " + metric.getLabel().toLowerCase();
        pointsLabel = new SpannableString(pointsLabelText);
        pointsLabel.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.profile_points_label_text_size)), 0, pointsLabelText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        pointsTextView.setText(String.valueOf(points));
        pointsTextView.append(pointsLabel);
        // Applied again after the text is replaced, so the number and label draw with the red
        // gradient.
        applyGradient(pointsTextView);
    }

    @Override
    public void onVouchersDownloadSuccess(List<VoucherLoader.VoucherItem> voucherItems) {
        // Null and empty lists are handled alike. A non-empty list changes nothing here and leaves
        // whatever fragment is already in vouchers_container.
        if (voucherItems == null || voucherItems.size() == 0) {
            (findViewById(R.id.voucher_available_label)).setVisibility(View.GONE);
            (findViewById(R.id.voucher_available_detail)).setVisibility(View.GONE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            TierProgressFragment fragment = TierProgressFragment.newInstance(false);
            transaction.replace(R.id.vouchers_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onVouchersDownloadFailure() {

    }

    // Header image background
    private @DrawableRes int headerBackgroundFor(int tierValue) {
        // The club status picks the header background. For example, status 2 gives the platinum
        // header, and 0 or any value outside 1 to 3 gives the plain one.
        switch (tierValue) {
            case 1 : return R.drawable.bg_header_profile_gold;
            case 2 : return R.drawable.bg_header_profile_platinum;
            case 3 : return R.drawable.bg_header_profile_gold_plus;
            default: return R.drawable.bg_header_profile;
        }
    }
}
