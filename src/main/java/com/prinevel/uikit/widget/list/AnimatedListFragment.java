/*
 * Base list screen built on the refresh fragment. It attaches a linear layout manager to the
 * content RecyclerView and fades or slides the list in the first time content appears. When an
 * activity is started, it slides the visible rows around a selected row off screen. onAttach reads
 * from shared preferences whether that exit slide is on, defaulting to a boolean resource.
 * Subclasses set mSelectedPosition before starting an activity, and the startActivity overrides
 * build the window exit transition from it and reset it to -1.
 */
package com.prinevel.uikit.widget.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.refresh.RefreshFragment;
import app.ui.refresh.RefreshView;

import com.prinevel.uikit.widget.StellarLoadingView;

import it.thun.app.THUN.R.bool;
import it.thun.app.THUN.R.string;

public abstract class AnimatedListFragment<V extends RefreshView, P extends ListPresenter<V>> extends RefreshFragment<V, P> implements SwipeRefreshLayout.OnRefreshListener, RefreshView {

    private static final String TAG = "StellarList";
    /**
     * Duration in milliseconds of both slide transition sets.
     */
    private static final long TRANSITION_DURATION = 800;
    /**
     * Duration in milliseconds of the list's fade or slide-in when content first appears.
     */
    private static final long ENTER_ANIMATION_DURATION = 600;

    protected LinearLayoutManager mLinearLayoutManager;

    private boolean mIsListAnimationEnabled;
    private boolean mDefaultValueFromXml;
    private String mPreferenceKey;
    protected RecyclerView mListView;

    /**
     * Adapter position of the row the user picked, or -1 for none; setExitTransition reads it once
     * and resets it.
     */
    protected int mSelectedPosition = -1;

    /**
     * Recursively clears the transition group flag on the given view and all its descendants.
     */
    private void setAllViewsToHaveTransitionGroupFalse(View view) {
        // Disable transition group if view is ViewGroup.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // setTransitionGroup exists only from API 21, so older devices just walk the tree.
            // Clearing the flag everywhere first means only the rows marked later in
            // setExitTransition act as single units in the window transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewGroup.setTransitionGroup(false);
            }

            // Go through all elements in the tree and disable transition group for them
            for (int i=0; i< viewGroup.getChildCount(); i++) {
                setAllViewsToHaveTransitionGroupFalse(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Subclasses may return another manager; setExitTransition checks the returned type to find
     * the visible range.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLinearLayoutManager;
    }

    protected boolean isListAnimationEnabled() {
        return mIsListAnimationEnabled;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The resource value is the fallback used while the preference key has never been written.
        mDefaultValueFromXml = context.getResources().getBoolean(bool.list_exit_animation_enabled);
        mPreferenceKey = context.getResources().getString(string.list_exit_animation_enabled_key);
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences animationPreferences = context.getSharedPreferences("animation_preferences", 0);
        mIsListAnimationEnabled = animationPreferences.getBoolean(mPreferenceKey, mDefaultValueFromXml);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // mContentView is filled by the parent's onCreateView, so this check must come after the
        // super call.
        if (mContentView instanceof RecyclerView) {
            mListView = (RecyclerView) mContentView;
        }
        // Created anew on each view creation. EndlessListFragment hands this manager to its scroll
        // listener, so it must exist before that subclass code runs.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(mLinearLayoutManager);
        return rootView;
    }

    protected void setExitTransition() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !isListAnimationEnabled()) {
            // Only need to do this for API >= 21. If it is disabled then we exit.
            return;
        }

        if (mSelectedPosition == -1) {
            // If no item is selected then don't do anything.
            return;
        }

        setAllViewsToHaveTransitionGroupFalse(getView());

        // Reset at once so one selection drives only one activity start.
        int selectedPosition = mSelectedPosition;
        // set to default.
        mSelectedPosition = -1;

        int firstVisibleItem, lastVisibleItem;

        // Visible range in adapter positions. For example, with rows 3 to 9 on screen and row 5
        // selected, rows 3 and 4 lie above and rows 6 to 9 lie below.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            lastVisibleItem = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            firstVisibleItem = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            lastVisibleItem = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else {
            // Unknown type. So just set both to selectedPosition.
            firstVisibleItem = selectedPosition;
            lastVisibleItem = selectedPosition;
        }

        // Rows above the selection leave through the top edge. The paired BOTTOM slide gets the
        // same targets and goes into the reenter set.
        Slide slideDownTop = new Slide(Gravity.TOP);
        Slide slideUpTop = new Slide(Gravity.BOTTOM);

        // Loops through all items that are above "selectedItem"
        if (firstVisibleItem != selectedPosition) {
            // With first visible 3 and selected 5 this targets rows 3 and 4. A row whose view is
            // not a ViewGroup, or is null from findViewByPosition, is skipped.
            for (int i = firstVisibleItem; i < selectedPosition; ++i) {
                View view = getLayoutManager().findViewByPosition(i);
                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).setTransitionGroup(true);
                    slideDownTop.addTarget(view);
                    slideUpTop.addTarget(view);
                }
            }
        }

        // Rows below the selection leave through the bottom edge; the TOP slide is their reenter
        // pair.
        Slide slideUpBottom = new Slide(Gravity.BOTTOM);
        Slide slideDownBottom = new Slide(Gravity.TOP);

        // Loops through all items that are below "selectedItem"
        if (lastVisibleItem != selectedPosition) {
            // Starts one past the selection, so the selected row itself never slides; with
            // selected 5 and last visible 9, rows 6 to 9 are targeted.
            for (int i = selectedPosition + 1; i <= lastVisibleItem; ++i) {
                View view = getLayoutManager().findViewByPosition(i);
                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).setTransitionGroup(true);
                    slideUpBottom.addTarget(view);
                    slideDownBottom.addTarget(view);
                }
            }
        }

        TransitionSet exitSlideTransitionSet = new TransitionSet();
        TransitionSet reenterSlideTransitionSet = new TransitionSet();

        // Adds top transitions set
        if ((slideDownTop.getTargets() != null) && (slideDownTop.getTargets().size() > 0)) {
            exitSlideTransitionSet.addTransition(slideDownTop);

            // Don't propagate the transition to children
            slideDownTop.setPropagation(null);
            reenterSlideTransitionSet.addTransition(slideUpTop);

            // Don't propagate the transition to children
            slideUpTop.setPropagation(null);
        }

        // Adds bottom transitions set
        if ((slideUpBottom.getTargets() != null) && (slideUpBottom.getTargets().size() > 0)) {
            exitSlideTransitionSet.addTransition(slideUpBottom);

            // Don't propagate the transition to children
            slideUpBottom.setPropagation(null);
            reenterSlideTransitionSet.addTransition(slideDownBottom);

            // Don't propagate the transition to children
            slideDownBottom.setPropagation(null);
        }

        // set animation duration
        exitSlideTransitionSet.setDuration(TRANSITION_DURATION);
        reenterSlideTransitionSet.setDuration(TRANSITION_DURATION);

        // Installed on the hosting activity's window, so it runs as the newly started activity
        // comes up over it.
        getActivity().getWindow().setExitTransition(exitSlideTransitionSet);
        getActivity().getWindow().setReturnTransition(null);
        getActivity().getWindow().setAllowReturnTransitionOverlap(true);
    }

    @Override
    public void showContent() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }

        // Content that is already visible is only uncovered, so later refreshes do not replay the
        // enter animation.
        if (mContentView.getVisibility() == View.VISIBLE) {
            mErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        } else {
            mErrorView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);

            // When this returns false the list is shown at once at its current alpha and position.
            if (StellarLoadingView.areAnimationsEnabled(getContext())) {
                final boolean useAnimations = getResources().getBoolean(bool.list_enter_animation_enabled);
                // Alpha starts at 0 in both branches. The slide variant also starts the list one
                // display height below, for example 1920 px on a 1920-pixel-tall screen, and
                // animates it back to 0.
                mListView.setAlpha(0F);
                if (useAnimations) {
                    Point point = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                    mListView.setTranslationY(point.y);
                    mListView.animate()
                            .translationY(0F)
                            .setDuration(ENTER_ANIMATION_DURATION)
                            .alpha(1F)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                } else {
                    mListView.animate()
                            .setDuration(ENTER_ANIMATION_DURATION)
                            .alpha(1F)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Set before calling super so the window already holds the exit transition when the new
        // activity launches.
        setExitTransition();
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        setExitTransition();
        super.startActivityForResult(intent, requestCode);
    }
}
