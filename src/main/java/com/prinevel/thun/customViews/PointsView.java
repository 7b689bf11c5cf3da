/*
 * Shows a challenge's prize text and a metric amount followed by a smaller label, both painted
 * with a colour gradient. The constructor inflates the child views and reads three pixel text
 * sizes once. bindPoints is then called with each new amount and gradient.
 */
package com.prinevel.thun.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevel.thun.util.UiUtils;

import androidx.core.view.ViewCompat;

import it.thun.app.THUN.R;

public class PointsView extends FrameLayout {

    ImageView imageView;
    TextView prizeTextView;
    TextView metricAmountTextView;
    SpannableString earnPointsLabel;
    /**
     * Holds the gradient from the latest bindPoints call: either the caller's array or the red
     * default pair.
     */
    int[] gradientColors;

    public PointsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        FrameLayout.inflate(context, R.layout.challenge_points_layout, this);

        imageView = findViewById(R.id.image_view);
        prizeTextView = findViewById(R.id.prize_text_view);
        metricAmountTextView = findViewById(R.id.metric_amount_text_view);

        TypedArray pointsAttr = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.PointsView,
                0, 0);
        // Indices 2, 1 and 0 must match the order of R.styleable.PointsView. Each falls back to a
        // dimen resource when the attribute is absent.
        int prizeTextSize = pointsAttr.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.default_prize_text_size));
        int metricAmountTextSize = pointsAttr.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.default_metric_amount_text_size));
        int metricAmountLabelTextSize = pointsAttr.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.default_metric_amount_label_text_size));
        pointsAttr.recycle();

        String earnPointsLabelText = context.getResources().getString(R.string.earn_points_label);
        earnPointsLabel = new SpannableString(earnPointsLabelText);
        // The span gives the label its own absolute pixel size, so after it is appended to the
        // amount it keeps that size instead of taking the amount's text size.
        earnPointsLabel.setSpan(new AbsoluteSizeSpan(metricAmountLabelTextSize), 0, earnPointsLabelText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returned pixels. Passing
        // the same values as sp would scale them a second time.
        prizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, prizeTextSize);
        metricAmountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, metricAmountTextSize);
    }

    public void bindPoints(Context context, double metricAmount, int[] gradientColors) {

        // A null or empty array falls back to the dark and light red colours.
        if (gradientColors != null && gradientColors.length > 0) {
            this.gradientColors = gradientColors;
        } else {
            this.gradientColors = new int[]{
                    context.getResources().getColor(R.color.thunRedDark),
                    context.getResources().getColor(R.color.thunRedLight)};
        }

        // setText replaces any earlier amount and label. The trailing space separates the
        // formatted amount from the label appended on the next line.
        metricAmountTextView.setText(String.format(getResources().getString(R.string.challenge_metric_format), metricAmount) + " ");
        metricAmountTextView.append(earnPointsLabel);
        UiUtils.applyGradient(prizeTextView, this.gradientColors);
        UiUtils.applyGradient(metricAmountTextView, this.gradientColors);
    }

    @Override
    public void setElevation(float elevation) {
        // Elevation is forwarded to the three children instead of calling the superclass, so the
        // frame keeps its own elevation unchanged.
        ViewCompat.setElevation(imageView, elevation);
        ViewCompat.setElevation(prizeTextView, elevation);
        ViewCompat.setElevation(metricAmountTextView, elevation);
    }
}
