package com.prinevel.thun.customViews;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DisplayUtils;

public class EdgeSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int edgeSpacing;

    /**
     * Adds both edge spacing and bw spacing between items
     * @param itemSpacing  spacing between items, in dp
     * @param horizontalEdgeSpacing  spacing before the first and after the last item, in dp
     */
    public EdgeSpacingItemDecoration(Context context, int itemSpacing, int horizontalEdgeSpacing) {
        spacing = DisplayUtils.dpToPx(itemSpacing, context);
        edgeSpacing = DisplayUtils.dpToPx(horizontalEdgeSpacing, context);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every item gets the between-item gap on its left only. The right offset is set solely
        // for the last item.
        outRect.left = spacing;

        if(parent.getChildAdapterPosition(view) == 0)
            outRect.left = edgeSpacing;

        // The adapter must be set whenever offsets are requested.
        int count = parent.getAdapter().getItemCount();
        if (parent.getChildAdapterPosition(view) == count-1) {
            outRect.right = edgeSpacing;
        }
    }
}
