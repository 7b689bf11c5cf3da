/*
 * When paging is off, both touch hooks return false, so a drag neither starts nor continues a page
 * swipe and stays with the child views. When paging is on, ViewPager's own handling runs.
 */
package com.prinevel.uikit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off; pages still change through setCurrentItem.
 */
public class StellarViewPager extends ViewPager {

    /**
     * Swiping is on unless switched off.
     */
    private boolean pagingEnabled = true;

    public StellarViewPager(Context context) {
        super(context);
    }

    public StellarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so the superclass isn't called at all while disabled and starts
        // no drag tracking.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
