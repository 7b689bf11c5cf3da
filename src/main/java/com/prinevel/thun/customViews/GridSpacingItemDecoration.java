/*
 * Sets RecyclerView grid offsets so that spanCount columns are split by equal gaps with no inset
 * at the outer edges, and rows after the first get spacing above them. Each item's column comes
 * from its layout position. Every item ends up with about the same total horizontal inset.
 */
package com.prinevel.thun.customViews;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DisplayUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    /**
     * This field is carried between calls. A first-column item sets it; the column of each item
     * is worked out from its position.
     */
    private boolean leftGapPending = false;

    public GridSpacingItemDecoration(Context context, int sizeInDp, int spanCount) {
        spacing = DisplayUtils.dpToPx(sizeInDp, context);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        // finalImageWidth works out to about spacing*(spanCount-1)/spanCount. For example, with
        // width 1000, spacing 30 and 3 columns it is 333 - 313 = 20. The offsets per row are then
        // 0+20, 10+10 and 20+0, which gives two 30px gaps and a 20px inset for each item.
        float spaceReduction = (parent.getWidth() - spacing * (spanCount - 1));
        int finalImageWidth = parent.getWidth()/spanCount - (int)(spaceReduction/spanCount);

        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();

        if(position < spanCount)
            outRect.top = 0;
        else
            outRect.top = spacing;

        if((position)%spanCount == 0) { // first column
            outRect.left = 0;
            outRect.right = finalImageWidth;
            leftGapPending = true;
        } else if((position + 1)%spanCount == 0) { //last column
            leftGapPending = false;
            outRect.right = 0;
            outRect.left = finalImageWidth;
        } else if(position % spanCount == 1) { // second column
            leftGapPending = false;
            outRect.left = spacing - finalImageWidth;
            if((position + 2)%spanCount == 0) { // second-to-last column
                outRect.right = spacing - finalImageWidth;
            } else
                outRect.right = spacing/2;
        } else if((position + 2)%spanCount == 0) { // second-to-last column
            leftGapPending = false;
            outRect.left = spacing/2;
            outRect.right = spacing - finalImageWidth;
        } else { // middle column
            leftGapPending = false;
            outRect.left = spacing/2;
            outRect.right = spacing/2;
        }
        outRect.bottom = 0;
    }
}
