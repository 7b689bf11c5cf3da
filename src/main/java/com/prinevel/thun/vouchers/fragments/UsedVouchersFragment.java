/*
 * VouchersFragment subclass created with mode 5 and nested scrolling, using its own layout with a
 * swipe-refresh spinner and a cloud background. It overrides the load hooks: each reload starts
 * the spinner, and both success and failure stop it and show the background. On success it also
 * sets an empty-state text when no vouchers arrived.
 */
package com.prinevel.thun.vouchers.fragments;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.list.VouchersFragment;


import java.util.List;

public class UsedVouchersFragment extends VouchersFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private View cloudBackground;

    public static UsedVouchersFragment newInstance() {
        // The mode and flag go into the arguments Bundle, so they survive fragment recreation.
        Bundle args = new Bundle();
        args.putInt("mode", 5);
        args.putBoolean("nested_scrolling", true);

        UsedVouchersFragment fragment = new UsedVouchersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        cloudBackground = view.findViewById(R.id.cloud_background);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_used_vouchers;
    }

    @Override
    public void onLoadFailed(String message) {
        // The base handling runs first, then the spinner stops and the background appears.
        super.onLoadFailed(message);
        refreshLayout.setRefreshing(false);
        cloudBackground.setVisibility(View.VISIBLE);
    }

    @Override
    public void reloadVouchers() {
        // The spinner starts before the base reload begins, so it is visible for the whole load.
        refreshLayout.setRefreshing(true);
        super.reloadVouchers();
    }

    @Override
    public void onVouchersDownloadSuccess(List<VoucherLoader.VoucherItem> vouchers) {
        super.onVouchersDownloadSuccess(vouchers);
        refreshLayout.setRefreshing(false);
        cloudBackground.setVisibility(View.VISIBLE);

        // An empty list shows the empty_redemptions text; a non-empty list clears it with null.
        if (vouchers.size() == 0) {
            setEmptyText(getString(R.string.empty_redemptions));
        } else {
            setEmptyText(null);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe goes through the overridden reloadVouchers, so the spinner is handled the same
        // way as for any other reload.
        reloadVouchers();
    }
}
