/*
 * Wraps a VouchersFragment created with mode 4 inside a SwipeRefreshLayout. It registers itself as
 * the child's home listener and vouchers listener. Refresh results then stop the spinner, and
 * download results show the cloud background. Pull-to-refresh and refreshVouchers both call the
 * child's reloadVouchers.
 */
package com.prinevel.thun.vouchers.fragments;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prinevel.thun.home.ContentRefreshListener;
import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.VouchersDownloadListener;
import com.prinevel.thun.vouchers.list.VouchersFragment;


import java.util.List;

public class PartnerVouchersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ContentRefreshListener, VouchersDownloadListener {

    private VouchersFragment vouchersFragment;
    private SwipeRefreshLayout refreshLayout;
    private View cloudBackground;

    public static PartnerVouchersFragment newInstance() {
        return new PartnerVouchersFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_partner_vouchers, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // The child and both fields are set only here, so refreshVouchers or onRefresh called
        // before onViewCreated would find them null.
        vouchersFragment = VouchersFragment.newInstance(4);
        vouchersFragment.setHomeListener(this);
        vouchersFragment.setVouchersListener(this);
        // The child fragment manager ties the child's lifecycle to this fragment. replace keeps a
        // recreated view from stacking a second list.
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.vouchers_container, vouchersFragment);
        transaction.commit();
        cloudBackground = view.findViewById(R.id.cloud_background);
    }

    public void refreshVouchers() {
        // A programmatic refresh has to turn the spinner on itself; a swipe gesture shows it
        // automatically.
        refreshLayout.setRefreshing(true);
        vouchersFragment.reloadVouchers();
    }

    @Override
    public void onRefresh() {
        vouchersFragment.reloadVouchers();
    }

    /**
     * Success and failure both stop the spinner; these calls come from the child through
     * setHomeListener.
     */
    @Override
    public void onContentRefreshFailure() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onContentRefreshSuccess() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onVouchersDownloadSuccess(List<VoucherLoader.VoucherItem> vouchers) {
        // The background is shown whether or not the download succeeded, and the voucher list is
        // not used here.
        cloudBackground.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVouchersDownloadFailure() {
        cloudBackground.setVisibility(View.VISIBLE);
    }
}
