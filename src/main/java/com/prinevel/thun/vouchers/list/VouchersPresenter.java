/*
 * Chooses and runs the voucher request for one of six modes (0 to 5), fixed at construction
 * together with an optional store used by mode 2. loadData and refreshData share the same
 * dispatch; refreshData passes true so each helper can call its refresh variant. Every path
 * reports success with onVouchersDownloadSuccess followed by onLoadSuccess, and reports failure
 * through onLoadFailed. Mode 0 first fetches the profile and derives a club flag before requesting
 * vouchers.
 */
package com.prinevel.thun.vouchers.list;

import com.prinevel.thun.profile.ThunProfile;
import com.prinevel.thun.vouchers.VoucherLoader;

import app.ui.refresh.RefreshPresenter;

import java.util.List;

public class VouchersPresenter  extends RefreshPresenter<VouchersView> {

  private int mode;
  private String store;

  public VouchersPresenter(int type, String store) {
    super();

    mode = type;
    this.store = store;
  }

  /**
   * A mode outside 0 to 5 issues no request.
   */
  @Override
  public void loadData() {
    if (mode == 0) {
      loadProfileVouchers(false);
    } else if (mode == 1) {
      loadPartnerVouchers(false);
    } else if (mode == 2){
      loadVouchersByStore(store, false);
    } else if (mode == 3){
      loadRewardVouchers(false);
    } else if (mode == 4) {
      loadUsedVouchers(false);
    } else if (mode == 5) {
      loadVouchersByStatus(false);
    }
  }

  @Override
  public void refreshData() {
    // The base refresh runs first, then the same mode dispatch as loadData with refresh set to
    // true.
    super.refreshData();
    if (mode == 0) {
      loadProfileVouchers(true);
    } else if (mode == 1) {
      loadPartnerVouchers(true);
    } else if (mode == 2){
      loadVouchersByStore(store, true);
    } else if (mode == 3){
      loadRewardVouchers(true);
    } else if (mode == 4) {
      loadUsedVouchers(true);
    } else if (mode == 5) {
      loadVouchersByStatus(true);
    }
  }

  private void loadVouchersByStatus(boolean refresh) {
    VoucherLoader.ListCallback cb = new VoucherLoader.ListCallback() {
      @Override
      public void onFailure() {
        // Loader failures carry no message, so an empty string is reported.
        onLoadFailed("");
      }

      @Override
      public void onSuccess(List<VoucherLoader.VoucherItem> value) {
        // The list is handed to the view first, then the success state is signalled.
        getView().onVouchersDownloadSuccess(value);
        getView().onLoadSuccess();
      }
    };

    if (refresh) {
      VoucherLoader.getRedemptions(cb);
    } else {
      VoucherLoader.getRedemptions(cb);
    }
  }

  private void loadProfileVouchers(boolean refresh) {
    ThunProfile.ThunProfileReceivedListener profileCb = new ThunProfile.ThunProfileReceivedListener() {
      @Override
      public void failure(String reason) {
        onLoadFailed(reason);
      }

      @Override
      public void success(ThunProfile.Profile value) {
        // Any non-zero club status counts as true; for example, status 2 gives true and 0 gives
        // false.
        boolean clubStatus = value.getThunClubStatus() != 0;
        // Passing refresh through means a forced profile refresh also forces the voucher request.
        loadVouchersByClubStatus(clubStatus, refresh);
      }
    };

    if (refresh) {
      ThunProfile.refreshProfile(profileCb);
    } else {
      ThunProfile.getProfile(profileCb);
    }
  }

  private void loadVouchersByClubStatus(boolean clubStatus, boolean refresh) {
    VoucherLoader.ListCallback cb = new VoucherLoader.ListCallback() {
      @Override
      public void onFailure() {
        onLoadFailed("");
      }

      @Override
      public void onSuccess(List<VoucherLoader.VoucherItem> value) {
        getView().onVouchersDownloadSuccess(value);
        getView().onLoadSuccess();
      }
    };


    // The refresh branch calls loadVouchersWithArlist, while the normal branch calls loadVouchers.
    if (refresh) {
      VoucherLoader.loadVouchersWithArlist(clubStatus, cb);
    } else {
      VoucherLoader.loadVouchers(clubStatus, cb);
    }
  }

  private void loadPartnerVouchers(boolean refresh) {
    VoucherLoader.ListCallback cb = new VoucherLoader.ListCallback() {
      @Override
      public void onFailure() {
        onLoadFailed("");
      }

      @Override
      public void onSuccess(List<VoucherLoader.VoucherItem> value) {
        getView().onVouchersDownloadSuccess(value);
        getView().onLoadSuccess();
      }
    };

    if (refresh) {
      VoucherLoader.refreshHighlightOffers(cb);
    } else {
      VoucherLoader.getHighlightOffers(cb);
    }
  }

  /**
   * The store comes from the fragment arguments and may be null.
   */
  private void loadVouchersByStore(String store, boolean refresh) {
    VoucherLoader.ListCallback cb = new VoucherLoader.ListCallback() {
      @Override
      public void onFailure() {
        onLoadFailed("");
      }

      @Override
      public void onSuccess(List<VoucherLoader.VoucherItem> value) {
        getView().onVouchersDownloadSuccess(value);
        getView().onLoadSuccess();
      }
    };

    if (refresh) {
      VoucherLoader.refreshOffersByCategory(store, cb);
    } else {
      VoucherLoader.getOffersByCategory(store, cb);
    }
  }

  private void loadRewardVouchers(boolean refresh) {
    VoucherLoader.ListCallback cb = new VoucherLoader.ListCallback() {
      @Override
      public void onFailure() {
        onLoadFailed("");
      }

      @Override
      public void onSuccess(List<VoucherLoader.VoucherItem> value) {
        getView().onVouchersDownloadSuccess(value);
        getView().onLoadSuccess();
      }
    };

    if (refresh) {
      VoucherLoader.refreshZapparOffers(cb);
    } else {
      VoucherLoader.getArlistOffers(cb);
    }
  }

  private void loadUsedVouchers(boolean refresh) {
    VoucherLoader.ListCallback cb = new VoucherLoader.ListCallback() {
      @Override
      public void onFailure() {
        onLoadFailed("");
      }

      @Override
      public void onSuccess(List<VoucherLoader.VoucherItem> value) {
        getView().onVouchersDownloadSuccess(value);
        getView().onLoadSuccess();
      }
    };

    if (refresh) {
      VoucherLoader.refreshPartnerRewards(cb);
    } else {
      VoucherLoader.getPartnerRewards(cb);
    }
  }
}
