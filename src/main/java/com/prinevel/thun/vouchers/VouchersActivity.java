/*
 * Shows the user's voucher list in a VouchersFragment below a toolbar, with pull-to-refresh. The
 * swipe gesture is passed on to the fragment. The spinner stops when a content refresh reports
 * success or failure through ContentRefreshListener. When a voucher download reports no vouchers,
 * the list is replaced by a TierProgressFragment and the empty screen is tracked. Otherwise the
 * list screen is tracked.
 */
package com.prinevel.thun.vouchers;

import it.thun.app.THUN.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import sdk.analytics.tracking.AnalyticsTracker;
import app.shake.BaseShakeActivity;
import app.util.ViewUtils;

import com.prinevel.thun.card.YourCardActivity;
import com.prinevel.thun.home.ContentRefreshListener;
import com.prinevel.thun.vouchers.list.VouchersFragment;
import com.prinevel.thun.vouchers.progress.TierProgressFragment;


import java.util.List;

public class VouchersActivity extends BaseShakeActivity
    implements VouchersDownloadListener, SwipeRefreshLayout.OnRefreshListener, ContentRefreshListener {

  private SwipeRefreshLayout refreshLayout;

  /**
   * Kept so onRefresh can forward the pull-to-refresh gesture to this fragment.
   */
  private VouchersFragment vouchersFragment;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vouchers);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
    title.setText(getTitle());

    vouchersFragment = VouchersFragment.newInstance(0);
    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.vouchers_container, vouchersFragment);
    transaction.commit();

    findViewById(R.id.first_cloud).setVisibility(View.INVISIBLE);
    findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);

    refreshLayout = ViewUtils.findView(this, R.id.swipe_refresh_layout);
    refreshLayout.setOnRefreshListener(this);
  }

  @Override
  public void onContentRefreshFailure() {
    // Both outcomes stop the spinner, so a failed refresh does not leave it spinning forever.
    refreshLayout.setRefreshing(false);
  }

  @Override
  public void onContentRefreshSuccess() {
    refreshLayout.setRefreshing(false);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.home, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_card) {
      Intent receiptsIntent = new Intent(this, YourCardActivity.class);
      startActivity(receiptsIntent);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRefresh() {
    // The activity only hosts the gesture. The fragment performs the reload.
    vouchersFragment.onRefresh();
  }

  @Override public void onVouchersDownloadSuccess(List<VoucherLoader.VoucherItem> vouchers) {
    // Null and an empty list count the same. For example, an empty result replaces the list with
    // TierProgressFragment.newInstance(true) and tracks screen_voucher_empty.
    if (vouchers == null || vouchers.size() == 0) {
      final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.vouchers_container, TierProgressFragment.newInstance(true));
      transaction.commit();

      AnalyticsTracker.trackScreen(this, R.string.screen_voucher_empty);
      // Returning here means screen_voucher_list is tracked only when at least one voucher
      // arrived.
      return;
    }

    AnalyticsTracker.trackScreen(this, R.string.screen_voucher_list);
  }

  @Override public void onVouchersDownloadFailure() {

  }

}
