/*
 * Gives fragments an MVP lifecycle. onCreateView inflates the layout and runs
 * initSharedElementValues, onViewCreated creates and attaches a fresh presenter, and onDestroyView
 * detaches it, so each view instance gets its own presenter. The shared-element preference is
 * cached in onAttach. Both launch methods keep only shared views that have a transition name and
 * use SharedElementTransitions when the cached preference allows it.
 */
package app.mvp.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.thun.app.THUN.R;
import app.util.SharedElementTransitions;
import sdk.analytics.tracking.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public abstract class MvpFragment<V extends MvpView, P extends MvpPresenter<V>>
        extends Fragment
        implements MvpView, AnalyticsTracker.ActivityScreenListener
{

  private P mPresenter;
  /**
   * Cached in onAttach from the animation_preferences file, so later preference changes are not
   * seen until the fragment attaches again.
   */
  private boolean mIsSharedAnimationEnabled;
  private String mPreferenceKey;
  private boolean mDefaultValueFromXml;

  protected P getPresenter()
  {
    return mPresenter;
  }

  protected abstract P createPresenter();

  protected abstract int getContentLayoutId();

  protected boolean isSharedAnimationEnabled(){
    return mIsSharedAnimationEnabled;
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);

    mDefaultValueFromXml = context.getResources().getBoolean(
            R.bool.shared_element_animation_enabled);
    mPreferenceKey = context.getResources().getString(
            R.string.shared_element_animation_enabled_key);

    SharedPreferences preferences = context.getSharedPreferences("animation_preferences",Context.MODE_PRIVATE);
    // The stored preference wins, and the resource boolean is used only when the key has never
    // been written.
    mIsSharedAnimationEnabled = preferences.getBoolean(mPreferenceKey,
            mDefaultValueFromXml);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {

    View view = inflater.inflate(getContentLayoutId(), container, false);
    // This runs before onViewCreated, so on a first view the presenter does not exist yet and
    // overrides must not use getPresenter here.
    initSharedElementValues(view);
    return view;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Replaces the presenter's view with a no-op proxy, so callbacks that arrive after the view is
    // gone do nothing.
    mPresenter.detachView(getRetainInstance());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // A new presenter is created for every view, so presenter state does not survive the view
    // being recreated.
    mPresenter = createPresenter();
    mPresenter.attachView(this);
  }

  /**
   * Override this method to return views for passing into the SharedElementTransition
   * @return a list of views if there are any views that needs to be shared in a transition from this
   * fragment to another
   */
  protected View[] getSharedElementViews()
  {
    return null;
  }

  /**
   * Captures shared element attributes before entering a new screen
   */
  protected void captureSharedElementValues(Intent intent)
  {

  }

  /**
   * Initializes shared element attributes before coming into this screen
   */
  protected void initSharedElementValues(View fragmentView)
  {

  }

  private View[] filterSharedViewsWithNoTransitionName(View[] sharedElementViews)
  {
    // View.getTransitionName exists only from API 21, and returning null here sends callers down
    // the plain launch path.
    if (Build.VERSION.SDK_INT < 21)
    {
      return null;
    }
    else
    {
      List<View> tmpViewList = new ArrayList<>();
      if (sharedElementViews != null)
      {
        for (View view : sharedElementViews)
        {
          // Views that are null or have a null or empty transition name are dropped. For example,
          // [a, null, b], where b has no name, yields [a].
          if (view != null && !TextUtils.isEmpty(view.getTransitionName()))
          {
            tmpViewList.add(view);
          }
        }
      }
      // From API 21 the result is never null, only possibly empty, so callers then choose the
      // branch on the preference alone.
      View[] filteredViews = new View[tmpViewList.size()];

      tmpViewList.toArray(filteredViews);
      return filteredViews;
    }
  }

  @Override
  public void startActivity(Intent intent)
  {
    View[] views = filterSharedViewsWithNoTransitionName(getSharedElementViews());

    if (views != null && isSharedAnimationEnabled())
    {
      captureSharedElementValues(intent);
      SharedElementTransitions.startActivity(
              this,
              intent,
              views);
    }
    else
    {
      super.startActivity(intent);
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode)
  {
    View[] views = filterSharedViewsWithNoTransitionName(getSharedElementViews());

    if (views != null && isSharedAnimationEnabled())
    {
      captureSharedElementValues(intent);
      SharedElementTransitions.startActivityForResult(this,
                                                      intent,
                                                      requestCode,
                                                      views);
    }
    else
    {
      super.startActivityForResult(intent, requestCode);
    }
  }

  @Override
  public int getScreenName()
  {
    return 0;
  }
}
