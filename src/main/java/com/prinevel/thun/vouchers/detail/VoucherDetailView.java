/*
 * Rendering callbacks used by VoucherDetailPresenter, added to the loading states of
 * LoadingMvpView.
 */
package com.prinevel.thun.vouchers.detail;

import com.prinevel.thun.vouchers.VoucherLoader;

import app.mvp.loading.LoadingMvpView;

public interface VoucherDetailView extends LoadingMvpView {
    void showVoucher(VoucherLoader.VoucherItem voucher);

    /**
     * The first argument is the formatted text, the second is the raw code.
     */
    void showCode(String trim, String trim2);

    void showVoucherError(String s);

    void showSection(String value);

    void showRedemptionSuccess(int responseId);

    void showRedemptionError(String s);

    void showVoucherUsed();

    void showThunClubStatus(boolean thunClub);
}
