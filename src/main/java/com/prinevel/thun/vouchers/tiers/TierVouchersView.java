package com.prinevel.thun.vouchers.tiers;

import com.prinevel.thun.vouchers.VoucherLoader;

import app.ui.refresh.RefreshView;

import java.util.List;

/*
 * Interface that allows the tier voucher cards to be shown.
 */
public interface TierVouchersView extends RefreshView {
    /**
     * points is the balance the next-tier cards measure their progress against.
     */
    void showVouchers(List<VoucherLoader.VoucherItem> vouchers, int points);
}
