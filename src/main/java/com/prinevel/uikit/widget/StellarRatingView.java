/*
 * A horizontal row of TextView stars, one per rating step. showRating fills the first rating stars
 * and leaves the rest hollow. Taps go through changeRating, which raises the value to
 * minimumRating and tells the listener only when the value really changes. setRating and
 * setMinimumRating update the stars without calling the listener.
 */
package com.prinevel.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of stars; tapping the n-th star sets the rating to n, never below the minimum.
 */
public class StellarRatingView extends LinearLayout {

    private int totalItems;
    private int minimumRating;
    private int rating;
    private OnRatingChangedListener listener;

    public StellarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Five stars by default. rating starts at 0, so all of them show hollow.
        setTotalItem(5);
    }

    public void setTotalItem(int total) {
        totalItems = total;
        // Rebuilding drops the old stars but keeps rating, so a rating of 7 over 5 stars simply
        // fills every star.
        removeAllViews();
        for (int i = 0; i < total; i++) {
            // Each star captures its own 1-based value, so the third star sets 3.
            final int value = i + 1;
            TextView star = new TextView(getContext());
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            // Padding is in raw pixels, while the text size is in sp.
            star.setPadding(8, 8, 8, 8);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeRating(value);
                }
            });
            addView(star);
        }
        showRating();
    }

    public int getTotalItems() {
        return totalItems;
    }

    /**
     * The rating starts at the minimum, and a lower one is raised to it.
     */
    public void setMinimumRating(int minimum) {
        minimumRating = minimum;
        if (rating < minimum) {
            rating = minimum;
            showRating();
        }
    }

    public void setRating(int rating) {
        // With minimum 2, setRating(0) stores 2 and two stars fill.
        this.rating = Math.max(rating, minimumRating);
        showRating();
    }

    public int getRating() {
        return rating;
    }

    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        this.listener = listener;
    }

    private void changeRating(int value) {
        // With minimum 3, tapping the first star gives 3. If the rating is already 3, nothing is
        // redrawn and the listener is not called.
        int newRating = Math.max(value, minimumRating);
        if (newRating != rating) {
            rating = newRating;
            showRating();
            if (listener != null) {
                listener.onRatingChanged(rating);
            }
        }
    }

    private void showRating() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(i < rating ? "\u2605" : "\u2606");
        }
    }

    public interface OnRatingChangedListener {
        void onRatingChanged(int rating);
    }
}
