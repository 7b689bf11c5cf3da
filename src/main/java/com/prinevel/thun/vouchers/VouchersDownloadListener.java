/*
 * Callback interface that reports whether a voucher list download succeeded or failed.
 */
package com.prinevel.thun.vouchers;

import java.util.List;

public interface VouchersDownloadListener {

    void onVouchersDownloadSuccess(List<VoucherLoader.VoucherItem> vouchers);

    void onVouchersDownloadFailure();
}
