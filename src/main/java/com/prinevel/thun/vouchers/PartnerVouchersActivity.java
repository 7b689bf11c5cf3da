/*
 * Shows two voucher pages, partner vouchers and used vouchers, in a view pager whose swiping is
 * turned off. The toolbar has an up arrow and shows the activity title in its own TextView. The
 * pager adapter keeps references to the two page fragments, whether it built them or the
 * FragmentManager restored them. A new intent to a running instance switches to the second page
 * without animation and asks both fragments to reload. The card menu action opens
 * YourCardActivity.
 */
package com.prinevel.thun.vouchers;

import it.thun.app.THUN.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.shake.BaseShakeActivity;
import app.util.DisplayUtils;

import com.prinevel.thun.card.YourCardActivity;
import com.prinevel.thun.vouchers.fragments.PartnerVouchersFragment;
import com.prinevel.thun.vouchers.fragments.UsedVouchersFragment;
import com.prinevel.thun.vouchers.list.VouchersFragment;
import com.prinevel.uikit.widget.StellarViewPager;


public class PartnerVouchersActivity extends BaseShakeActivity {

  private StellarViewPager viewPager;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_partner_vouchers);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // The built-in title is hidden because toolbar_title shows the activity title instead.
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
    title.setText(getTitle());

    int pageMargin = DisplayUtils.dpToPx(36.0f, this);
    viewPager = (StellarViewPager) findViewById(R.id.view_pager);
    viewPager.setAdapter(new PartnerVouchersPagerAdapter(getSupportFragmentManager()));
    viewPager.setPageMargin(pageMargin);
    // With paging disabled, the user cannot swipe between the pages. In this file the page changes
    // only through the setCurrentItem call in onNewIntent.
    viewPager.setPagingEnabled(false);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.home, menu);
    return true;
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Passing false jumps straight to the used-vouchers page without the scroll animation.
    viewPager.setCurrentItem(1,false);
    // The cast holds because onCreate always installs a PartnerVouchersPagerAdapter before any new
    // intent can arrive.
    PartnerVouchersPagerAdapter pagerAdapter = (PartnerVouchersPagerAdapter) viewPager.getAdapter();
    pagerAdapter.refreshFragments();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_card) {
      Intent receiptsIntent = new Intent(this, YourCardActivity.class);
      startActivity(receiptsIntent);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Keeps the fragments it builds or restores so refreshFragments can reach them. Each field stays
   * null until that page has been instantiated, hence the null checks.
   */
  private class PartnerVouchersPagerAdapter extends FragmentPagerAdapter {
    private PartnerVouchersFragment partnerVouchersFragment;
    /**
     * Holds the page at position 1, the UsedVouchersFragment.
     */
    private UsedVouchersFragment partnerFragment;

    /**
     * Reloads only the pages that exist so far. A page that was never instantiated will load fresh
     * data when it is created.
     */
    public void refreshFragments() {
      if(partnerVouchersFragment!=null){
        partnerVouchersFragment.refreshVouchers();
      }

      if(partnerFragment!=null){
        partnerFragment.reloadVouchers();
      }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // After the activity is recreated, super.instantiateItem returns the fragment restored by
      // the FragmentManager without calling getItem. Capturing it here keeps the fields pointing
      // at the fragments actually on screen.
      Object item = super.instantiateItem(container, position);
      if (item instanceof PartnerVouchersFragment) {
        partnerVouchersFragment = (PartnerVouchersFragment) item;
      } else if (item instanceof UsedVouchersFragment) {
        partnerFragment = (UsedVouchersFragment) item;
      }
      return item;
    }

    @Override
    public Fragment getItem(int position) {
      // Position 0 is the partner list and position 1 is the used list. getCount returns 2, so the
      // pager requests only these two positions.
      switch (position){
          case 0:
              partnerVouchersFragment = PartnerVouchersFragment.newInstance();
              return partnerVouchersFragment;
          case 1:
              partnerFragment = UsedVouchersFragment.newInstance();
              return partnerFragment;
          default:
              return VouchersFragment.newInstance(0);
      }
    }

    @Override public int getCount() {
      return 2;
    }

    private PartnerVouchersPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override public CharSequence getPageTitle(int position) {
      switch (position){
        case 0:
          return getString(R.string.partner_vouchers_tab_1);
        case 1:
          return getString(R.string.partner_vouchers_tab_2);
        default:
          return getString(R.string.empty);
      }
    }
    }

}
