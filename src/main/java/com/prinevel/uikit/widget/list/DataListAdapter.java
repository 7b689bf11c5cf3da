/*
 * RecyclerView adapter over a list the caller supplies. When the list is null or empty it shows
 * one full-height empty-message row; otherwise it shows one row per item and leaves item rows to
 * subclasses. Each mutator changes the list in place and then sends the matching notify call. This
 * keeps the row count that RecyclerView sees in step with the switch between the empty row and
 * item rows.
 */
package com.prinevel.uikit.widget.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.corekit.models.data.StellarData;

import it.thun.app.THUN.R.id;
import it.thun.app.THUN.R.layout;
import it.thun.app.THUN.R.string;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class DataListAdapter<D extends StellarData, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int VIEW_TYPE_NORMAL = 0;
    /**
     * Returned only for the empty-message row.
     */
    protected static final int VIEW_TYPE_HEADER = 111;

    /**
     * Held by reference, so changes made through getDataList or by the caller act on the same list
     * the adapter shows.
     */
    private List<D> mDataList;
    private int emptyMessageResource = string.empty_list_text;

    public DataListAdapter(List<D> dataList) {
        this.mDataList = dataList;
    }

    public void addAll(List<D> dataList) {
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    protected void addItem(D data) {
        mDataList.add(data);
        if (mDataList.size() == 1) {
            // The empty-message row becomes the first item row, so the kind of row changes.
            notifyDataSetChanged();
        } else {
            // The new item is at the last index, for example index 4 after adding a fifth item.
            notifyItemInserted(mDataList.size() - 1);
        }
    }

    /**
     * The index must lie in 0 to size, or List.add throws.
     */
    protected void addItem(int index, D data) {
        mDataList.add(index, data);
        notifyItemInserted(index);
    }

    protected abstract void bindNormalViewHolder(VH holder, int position);

    protected abstract VH createNormalViewHolder(ViewGroup parent, int viewType);

    public void clear() {
        int oldSize = mDataList.size();
        mDataList.clear();
        // For example, clearing 4 items turns row 0 into the empty row and removes rows 1 to 3,
        // leaving a count of 1.
        if (oldSize > 0) {
            // Row 0 stays as the empty-message row, the rest are removed.
            notifyItemChanged(0);
            if (oldSize > 1) {
                notifyItemRangeRemoved(1, oldSize - 1);
            }
        }
    }

    public List<D> getDataList() {
        return mDataList;
    }

    protected D getItemAt(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        // The count is never 0: an empty or null list still gives the one empty-message row.
        return isListEmpty() ? 1 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every data row shares one type here; subclasses that need more types override this.
        return isListEmpty() ? VIEW_TYPE_HEADER : VIEW_TYPE_NORMAL;
    }

    public void insertItems(int position, List<D> dataList) {
        mDataList.addAll(position, dataList);
        notifyItemRangeInserted(position, dataList.size());
    }

    protected boolean isListEmpty() {
        return mDataList == null || mDataList.isEmpty();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Ignore empty list
        if (!(holder instanceof EmptyViewHolder) && !isListEmpty()) {
            bindNormalViewHolder(holder, position);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layout.stellar_layout_empty_view, parent, false);
            // Forced to MATCH_PARENT so the message fills the list area.
            view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            TextView emptyMessageTxtView = (TextView) view.findViewById(id.empty_list_text_view);
            // The resource is read when the holder is created, so setCustomEmptyMessageResource
            // only affects empty rows created after it is called.
            emptyMessageTxtView.setText(emptyMessageResource);
            vh = new EmptyViewHolder(view);
        } else {
            vh = createNormalViewHolder(parent, viewType);
        }

        // The unchecked cast cannot fail at runtime under erasure; onBindViewHolder filters out
        // EmptyViewHolder before any subclass binding.
        return (VH) vh;
    }

    protected D removeItem(int position) {
        // A position outside the list returns null instead of throwing.
        if (mDataList.size() > 0 && position >= 0 && position <mDataList.size()) {
            D removed = mDataList.remove(position);
            notifyItemRemoved(position);
            return removed;
        }
        return null;
    }

    protected D replaceItemAt(int position, D newData) {
        // List.set throws IndexOutOfBoundsException for a position outside the list.
        D oldData = mDataList.set(position, newData);
        notifyItemChanged(position);
        return oldData;
    }

    public void setCustomEmptyMessageResource(int resId) {
        emptyMessageResource = resId;
    }

    public void sort(Comparator<? super D> comparator) {
        Collections.sort(mDataList, comparator);
        notifyDataSetChanged();
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
