/*
 * Builds a small white, bold, auto-sized text badge. When given an anchor view, the constructor
 * swaps that anchor out of its parent for a FrameLayout that holds the anchor and the hidden
 * badge. With no anchor, it styles and shows the badge on its own. In both cases showStandalone is
 * what sets the badge background, top-left placement and visibility, so on a wrapped anchor it is
 * also the call that reveals the badge.
 */
package com.prinevel.thun.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import it.thun.app.THUN.R;

public class BadgeView extends androidx.appcompat.widget.AppCompatTextView {
    private Context context;
    private View anchor;
    private int topMargin, leftMargin;

    public BadgeView(Context context, View anchor) {
        this(context, null, android.R.attr.textViewStyle, anchor, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle, View anchor, int position) {
        super(context, attrs, defStyle);
        initialize(context, anchor);
    }

    /**
     * The anchor must already sit in a ViewGroup. Its index is read before removal so the
     * container takes the same slot and layout parameters. The badge is added after the anchor so
     * it draws on top of it.
     */
    private void wrapAnchor(View view) {
        ViewGroup.LayoutParams parameters = view.getLayoutParams();
        ViewParent viewParent = view.getParent();
        FrameLayout container = new FrameLayout(context);

        ViewGroup pvGroup = (ViewGroup) viewParent;
        int anchorIndex = pvGroup.indexOfChild(view);
        pvGroup.removeView(view);
        pvGroup.addView(container, anchorIndex, parameters);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setVisibility(GONE);

        container.addView(this);
        pvGroup.invalidate();
    }

    private int dpToPx(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dps, getResources().getDisplayMetrics());
    }

    /**
     * context must be stored before wrapAnchor runs, because wrapAnchor builds the container from
     * it. The margins come to 10dp down and 25dp across.
     */
    private void initialize(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
        this.topMargin = dpToPx(10);
        this.leftMargin = (int) (topMargin * 2.5);

        setTypeface(ResourcesCompat.getFont(context, R.font.raleway_regular), Typeface.BOLD);
        int paddingPixel = dpToPx(3);
        setPadding(paddingPixel, 0, paddingPixel, (int) (paddingPixel * 1.5));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // Text is sized to fit the badge, from 2 to 9 in steps of 1.
        setAutoSizeTextTypeUniformWithConfiguration(2, 9, 1, 2);

        if (this.anchor != null)
            wrapAnchor(this.anchor);
        else
            showStandalone();
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * Uses FrameLayout parameters to pin the badge to the top-left corner, offset by leftMargin
     * and topMargin.
     */
    public void showStandalone() {
        setBackground(context.getResources().getDrawable(R.drawable.bg_badge_notif));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.setMargins(leftMargin, topMargin, 0, 0);
        setLayoutParams(layoutParams);
        setVisibility(VISIBLE);
    }
}
