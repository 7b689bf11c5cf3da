/*
 * Hosts the tier voucher cards in a horizontal RecyclerView and acts as the view of a presenter
 * built from the application's tier list. Each result the presenter delivers replaces the adapter
 * with a new one. The fragment then notifies whichever listener interfaces the host context
 * implements. Those listeners are captured in onAttach, so notifications go only to a host
 * attached before results arrive.
 */
package com.prinevel.thun.vouchers.tiers;

import it.thun.app.THUN.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.thun.ThunApplication;
import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.VouchersDownloadListener;
import com.prinevel.thun.home.ContentRefreshListener;
import com.prinevel.thun.customViews.EdgeSpacingItemDecoration;

import app.ui.refresh.RefreshFragment;


import java.util.List;

/*
 * View for displaying the tier voucher cards.
 */
public class TierVouchersFragment extends RefreshFragment<TierVouchersView, TierVouchersPresenter> implements TierVouchersView {

    /**
     * Both are set in onAttach only when the host implements the interface; otherwise they stay
     * null and the calls are skipped.
     */
    private VouchersDownloadListener voucherListener;
    private ContentRefreshListener homeListener;

    @Override
    protected TierVouchersPresenter createPresenter() {
        // The cast requires the application object to be a ThunApplication.
        ThunApplication app = (ThunApplication)getContext().getApplicationContext();
        return new TierVouchersPresenter(app.getTiers());
    }

    @Override
    public void showVouchers(List<VoucherLoader.VoucherItem> voucherItems, int points) {
        ((RecyclerView)mContentView).setAdapter(new TierVouchersAdapter(voucherItems, points));

        // Receives the full list, including the next-tier item the presenter may have appended.
        if (voucherListener != null) {
            voucherListener.onVouchersDownloadSuccess(voucherItems);
        }

        if (homeListener != null) {
            homeListener.onContentRefreshSuccess();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof VouchersDownloadListener) {
            voucherListener = (VouchersDownloadListener)context;
        }

        if (context instanceof ContentRefreshListener) {
            homeListener = (ContentRefreshListener)context;
        }
    }

    @Override
    public void onLoadFailed(String error) {
        // Only the home listener learns of failures; the voucher listener is not called.
        if (homeListener != null) {
            homeListener.onContentRefreshFailure();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView)mContentView;
        // Keeps the list out of nested scrolling with an enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new EdgeSpacingItemDecoration(getContext(), 15, 18));
    }

    @Override
    protected int getContentLayoutId() {
        // The casts in showVouchers and onViewCreated require this layout's content view to be a
        // RecyclerView.
        return R.layout.fragment_tier_vouchers;
    }
}
