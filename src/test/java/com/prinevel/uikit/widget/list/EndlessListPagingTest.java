/*
 * Drives a RecyclerView of 20 blank rows through a LoadMoreAdapter and an EndlessScrollListener
 * that records each page asked for. The test plays the back end's part itself, flipping the
 * adapter's footer flags and the listener's loading status as page responses would, and checks
 * each page that is asked for along the way.
 */
package com.prinevel.uikit.widget.list;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.corekit.models.data.StellarData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Paging of the endless lists: the footer row and which page is asked for after a failure. */
@RunWith(RobolectricTestRunner.class)
public class EndlessListPagingTest {

    /**
     * Binding does nothing, so only the footer handling of LoadMoreAdapter is exercised.
     */
    static class RowsAdapter extends LoadMoreAdapter<StellarData, RecyclerView.ViewHolder> {
        RowsAdapter(List<StellarData> rows) {
            super(rows);
        }

        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            // Each row is 10 px high, so all 20 rows fit in the 1000 px list and the end of page 1
            // is in view on the first layout.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
            return new RecyclerView.ViewHolder(row) {
            };
        }
    }

    private static List<StellarData> rows(int count) {
        List<StellarData> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(new StellarData());
        }
        return rows;
    }

    private static void layout(RecyclerView list) {
        // Called again after each adapter change, so that the layout manager places the new rows
        // before the next check.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1000, 1000);
    }

    @Test
    public void aFailedPageLeavesAReloadRowAndIsAskedForAgain() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        RowsAdapter adapter = new RowsAdapter(rows(20));
        list.setAdapter(adapter);
        final List<Integer> asked = new ArrayList<>();
        EndlessScrollListener paging = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                asked.add(page);
            }
        };
        // The test then supplies the 45 entries as 20 + 20 + 5, so the last page is partial.
        paging.setTotalEntries(45);
        layout(list);

        // The end of page 1 is in view: page 2 is asked for, with a spinner row under the list.
        paging.checkForLoadMore(list);
        assertEquals(Arrays.asList(2), asked);
        adapter.setIsAppending(true);
        adapter.notifyItemInserted(20);
        assertEquals(21, adapter.getItemCount());
        assertEquals(LoadMoreAdapter.VIEW_TYPE_PROGRESS, adapter.getItemViewType(20));

        // Page 2 fails: the row turns into the reload row and the next check asks for page 2 again.
        adapter.setReload(true);
        adapter.notifyDataSetChanged();
        // Loading is marked finished but not successful, and the next check asks for page 2 again
        // rather than page 3.
        paging.setLoadingStatus(false, false);
        assertEquals(LoadMoreAdapter.VIEW_TYPE_RELOAD, adapter.getItemViewType(20));
        layout(list);
        paging.checkForLoadMore(list);
        assertEquals(Arrays.asList(2, 2), asked);

        // Page 2 arrives: the footer goes and page 3 follows.
        adapter.setReload(false);
        adapter.setIsAppending(false);
        adapter.addAll(rows(20));
        paging.setLoadingStatus(false, true);
        layout(list);
        // 40 rows and no footer, because appending and reload are both off again.
        assertEquals(40, adapter.getItemCount());
        paging.checkForLoadMore(list);
        assertEquals(Arrays.asList(2, 2, 3), asked);

        // Once every entry is in the list nothing more is asked for.
        adapter.addAll(rows(5));
        paging.setLoadingStatus(false, true);
        layout(list);
        paging.checkForLoadMore(list);
        // All 45 entries are now in the list, so this check asks for nothing.
        assertEquals(Arrays.asList(2, 2, 3), asked);
    }
}
