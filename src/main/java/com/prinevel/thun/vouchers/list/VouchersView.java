/*
 * Declares the callback through which the presenter delivers a loaded voucher list to the screen.
 */
package com.prinevel.thun.vouchers.list;

import app.ui.refresh.RefreshView;
import com.prinevel.thun.vouchers.VoucherLoader;

import java.util.List;

public interface VouchersView extends RefreshView {
  void onVouchersDownloadSuccess(List<VoucherLoader.VoucherItem> data);
}
