/*
 * Installs the layout's toolbar as the support action bar with the up arrow shown, optionally
 * replaces its navigation icon, and turns the home item into a back press.
 */
package app.mvp.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import it.thun.app.THUN.R;
import app.util.ToolbarIcons;
import sdk.analytics.tracking.AnalyticsTracker;

public abstract class ToolbarActivity<V extends MvpView, P extends MvpPresenter<V>>
    extends MvpActivity<V, P>
    implements AnalyticsTracker.ActivityScreenListener
{
  /**
   * The toolbar used as the support action bar.
   */
  private Toolbar toolbar;

  protected int getToolbarNavigationIcon()
  {
    return ToolbarIcons.getNavigationIcon(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // super.onCreate must run first because it sets the content view, and that layout must contain
    // R.id.toolbar.
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    int icon = getToolbarNavigationIcon();
    // A value of 0 or less keeps the toolbar's default navigation icon.
    if (icon > 0)
    {
      toolbar.setNavigationIcon(icon);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
