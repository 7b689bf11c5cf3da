/*
 * Adds one trailing row after the data rows while a page is being appended: a progress spinner
 * normally, or a reload row after a failed load. Both flags are set from outside by the endless
 * list fragment, which must notify the adapter itself after changing them. The adapter only reads
 * the flags when counting rows and choosing view types.
 */
package com.prinevel.uikit.widget.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.corekit.models.data.StellarData;

import it.thun.app.THUN.R.layout;

import java.util.List;

public abstract class LoadMoreAdapter<D extends StellarData, VH extends RecyclerView.ViewHolder> extends DataListAdapter<D, VH> {

    protected static final int VIEW_TYPE_PROGRESS = 333;
    protected static final int VIEW_TYPE_RELOAD = 444;

    private boolean mIsAppending = false;
    private boolean mReload = false;

    public LoadMoreAdapter(List<D> dataList) {
        super(dataList);
    }

    @Override
    public int getItemCount() {
        if (isAppending()) {
            // For example, 10 items with appending on give 11 rows, the extra one at position 10.
            // An empty list keeps a count of 1.
            return isListEmpty() ? 1 : super.getItemCount() + 1;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions past the parent's rows are the footer. With an empty list the parent
        // count is 1, so position 0 stays the empty-message row.
        if (isAppending() && position >= super.getItemCount()) {
            return getReload() ? VIEW_TYPE_RELOAD:VIEW_TYPE_PROGRESS;
        }
        return super.getItemViewType(position);
    }

    public boolean getReload() {
        return mReload;
    }

    public boolean isAppending() {
        return mIsAppending;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // Footer rows have nothing to bind.
        if (!(holder instanceof ProgressViewHolder) && !(holder instanceof ReloadViewHolder)) {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == VIEW_TYPE_PROGRESS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layout.stellar_layout_progress_bar, parent, false);
            vh = new ProgressViewHolder(view);
        } else if (viewType == VIEW_TYPE_RELOAD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layout.stellar_layout_reload_more, parent, false);
            vh = new ReloadViewHolder(view);
        } else {
            vh = super.onCreateViewHolder(parent, viewType);
        }

        return (VH) vh;
    }

    public void setIsAppending(boolean isAppending) {
        this.mIsAppending = isAppending;
    }

    public void setReload(boolean reload) {
        this.mReload = reload;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ReloadViewHolder extends RecyclerView.ViewHolder {
        public ReloadViewHolder(View itemView) {
            super(itemView);
        }
    }
}
