// Stand-in for CardStackView 2.x (com.yuyakaido.android:card-stack-view), which no registry serves.
// Lays out only the top card, full size; swiping moves to the next card without animation.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private final CardStackListener listener;
    private SwipeAnimationSetting swipeSetting = new SwipeAnimationSetting.Builder().build();
    private int topPosition;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
    }

    /**
     * These four setters ignore their arguments in this stub, unlike CardStackView, whose layout
     * manager applies them to dragging and swiping.
     */
    public void setMaxDegree(float degree) { }
    public void setDirections(List<Direction> directions) { }
    public void setCanScrollVertical(boolean can) { }
    public void setCanScrollHorizontal(boolean can) { }

    public void setSwipeAnimationSetting(SwipeAnimationSetting setting) {
        this.swipeSetting = setting;
    }

    public int getTopPosition() {
        return topPosition;
    }

    void swipe() {
        if (topPosition >= getItemCount()) return;
        View top = getChildCount() > 0 ? getChildAt(0) : null;
        topPosition++;
        listener.onCardSwiped(swipeSetting.direction);
        if (top != null) listener.onCardDisappeared(top, topPosition - 1);
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (topPosition >= state.getItemCount()) return;
        View view = recycler.getViewForPosition(topPosition);
        addView(view);
        measureChildWithMargins(view, 0, 0);
        layoutDecorated(view, getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        listener.onCardAppeared(view, topPosition);
    }
}
