/*
 * Provides the same three-state loading screen for fragments, split across the lifecycle.
 * onCreateView finds and hides the loading, content and error views in the layout the base class
 * inflated. onViewCreated starts a load once the base class has created the presenter, so a load
 * starts for every new view, including a recreated one. Tapping the error view shows loading and
 * reloads.
 */
package app.mvp.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.thun.app.THUN.R;
import app.mvp.base.MvpFragment;
import sdk.analytics.tracking.AnalyticsTracker;

public abstract class LoadingFragment<V extends LoadingMvpView, P extends ContentPresenter<V>>
    extends MvpFragment<V, P>
    implements LoadingMvpView, AnalyticsTracker.ActivityScreenListener
{

  protected View mLoadingView;
  protected View mContentView;
  protected View mErrorView;
  /**
   * Set to true on the first successful load and never reset by this class.
   */
  protected boolean mInitialLoad;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // This call must come first, because the three views are looked up in the layout it inflates,
    // and that layout must contain all three ids.
    View view = super.onCreateView(inflater, container, savedInstanceState);

    mLoadingView = view.findViewById(R.id.loading_view);
    mContentView = view.findViewById(R.id.content_view);
    mErrorView = view.findViewById(R.id.error_view);

    // Set them all to GONE to start
    mLoadingView.setVisibility(View.GONE);
    mContentView.setVisibility(View.GONE);
    mErrorView.setVisibility(View.GONE);

    mErrorView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showLoading();
        getPresenter()
            .loadData();
      }
    });

    return view;
  }

  @Override
  public void onLoadFailed(String error)
  {
    showError();
  }

  @Override
  public void onLoadSuccess()
  {
    mInitialLoad = true;
    showContent();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    // super creates and attaches the presenter, so getPresenter is usable only after this call.
    super.onViewCreated(view, savedInstanceState);

    showLoading();
    getPresenter()
        .loadData();
  }

  /**
   * Set the click listener for the error view
   */
  public void setErrorViewClickListener(View.OnClickListener listener)
  {
    mErrorView.setOnClickListener(listener);
  }

  @Override
  public void showContent()
  {
    LoadingViewTransitions.fadeToContent(mLoadingView, mContentView, mErrorView);
  }

  @Override
  public void showError()
  {
    LoadingViewTransitions.fadeToError(mLoadingView, mContentView, mErrorView);
  }

  @Override
  public void showLoading()
  {
    LoadingViewTransitions.showLoadingState(mLoadingView, mContentView, mErrorView);
  }
}
