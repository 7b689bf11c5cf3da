/*
 * Hosts a refreshable vertical voucher list whose data source is picked by an integer mode carried
 * in the fragment arguments. createPresenter reads the mode and optional store and hands them to
 * VouchersPresenter, which answers through onVouchersDownloadSuccess or onLoadFailed. Each
 * successful result builds a new VoucherAdapter, and both outcomes are forwarded to the optional
 * download and home-refresh listeners. The mode also sets the item spacing and which loading
 * indicator is shown, and the factory methods supply the arguments that createPresenter and
 * onViewCreated read.
 */
package com.prinevel.thun.vouchers.list;

import it.thun.app.THUN.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.refresh.RefreshFragment;
import app.util.DisplayUtils;
import app.util.ViewUtils;

import com.prinevel.thun.home.ContentRefreshListener;
import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.VouchersDownloadListener;
import com.prinevel.uikit.widget.SpacingItemDecoration;


import java.util.List;

public class VouchersFragment extends RefreshFragment<VouchersView, VouchersPresenter> implements VouchersView {

  private static final String PARAM_MODE = "mode";
  private static final String PARAM_STORE = "store";
  private static final String PARAM_NESTED_SCROLLING = "nested_scrolling";


  /**
   * Set in createPresenter and read by the later load, spacing and loading callbacks.
   */
  private int mode;
  /**
   * Either listener can be set through its setter or taken from the host Context in onAttach. If
   * the host implements the interface, onAttach replaces a value set earlier.
   */
  private VouchersDownloadListener voucherListener;
  private ContentRefreshListener homeListener;

  private View loadingView;
  private TextView emptyTextView;

  /**
   * Passes no store and leaves nested scrolling enabled.
   */
  public static VouchersFragment newInstance(int mode) {
    return VouchersFragment.newInstanceWithoutStore(mode, true);
  }

  public static VouchersFragment newInstanceWithStore(int mode, String store, boolean nestedScrolling) {
    Bundle args = new Bundle();
    args.putInt(PARAM_MODE, mode);
    args.putString(PARAM_STORE, store);
    args.putBoolean(PARAM_NESTED_SCROLLING, nestedScrolling);

    VouchersFragment fragment = new VouchersFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public static VouchersFragment newInstanceWithoutStore(int mode, boolean nestedScrolling) {
    return VouchersFragment.newInstanceWithStore(mode, null, nestedScrolling);
  }

  public VouchersFragment() {
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.fragment_all_vouchers;
  }

  public void setHomeListener(ContentRefreshListener listener) {
    homeListener = listener;
  }

  public void setVouchersListener(VouchersDownloadListener listener) {
    voucherListener = listener;
  }

  /**
   * Null hides the empty text. Calls made before onCreateView has found the view are ignored.
   */
  public void setEmptyText(String text) {
    if (emptyTextView != null) {
      if (text == null) {
        emptyTextView.setVisibility(View.GONE);
      } else {
        emptyTextView.setText(text);
        emptyTextView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected VouchersPresenter createPresenter() {
    String store = getArguments().getString(PARAM_STORE);
    mode = getArguments().getInt(PARAM_MODE, 0);

    return new VouchersPresenter(mode, store);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof VouchersDownloadListener) {
      voucherListener = (VouchersDownloadListener) context;
    }

    if (context instanceof ContentRefreshListener) {
      homeListener = (ContentRefreshListener) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    loadingView = ViewUtils.findViewInView(view, R.id.loading_card_view);
    emptyTextView = ViewUtils.findViewInView(view, R.id.empty_text_view);

    return view;
  }

  @Override
  public void onLoadFailed(String message) {
    // Only modes 0 and 2 let the base class show its failure state; in the other modes the failure
    // reaches only the listeners.
    if (mode == 0 || mode == 2)
    {
      super.onLoadFailed(message);
    }

    if (voucherListener != null) {
      voucherListener.onVouchersDownloadFailure();
    }

    if (homeListener != null) {
      homeListener.onContentRefreshFailure();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    RecyclerView recyclerView = (RecyclerView) mContentView;
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    // Defaults to enabled when the argument is absent.
    recyclerView.setNestedScrollingEnabled(getArguments().getBoolean(PARAM_NESTED_SCROLLING, true));

    // Spacing is 30dp in mode 0 and 18dp otherwise, converted to pixels for the decoration.
    int extraMargin = 18;
    if (mode == 0) {
      extraMargin = 30;
    }

    int margin = DisplayUtils.dpToPx(extraMargin, getContext());
    recyclerView.addItemDecoration(new SpacingItemDecoration(margin));
  }

  @Override
  public void onVouchersDownloadSuccess(List<VoucherLoader.VoucherItem> data) {
    // Each load sets a fresh adapter, replacing the previous list as a whole.
    VoucherAdapter adapter = new VoucherAdapter(data);
    RecyclerView recyclerView = (RecyclerView) mContentView;

    recyclerView.setAdapter(adapter);

    if (voucherListener != null) {
      voucherListener.onVouchersDownloadSuccess(data);
    }

    if (homeListener != null) {
      homeListener.onContentRefreshSuccess();
    }
  }

  //region Loading state
  @Override
  public void showContent() {
    super.showContent();
    loadingView.setVisibility(View.GONE);
  }

  @Override
  public void showLoading() {
    super.showLoading();
    // Mode 1 shows this layout's loading card in place of the base class's loading view; other
    // modes do the reverse.
    if (mode == 1) {
      loadingView.setVisibility(View.VISIBLE);
      mLoadingView.setVisibility(View.GONE);
    } else {
      loadingView.setVisibility(View.GONE);
      mLoadingView.setVisibility(View.VISIBLE);
    }
  }
  //endregion

  public void reloadVouchers() {
    // Takes the presenter's refresh path, which calls the refresh variant of each loader method.
    getPresenter().refreshData();
  }

}
