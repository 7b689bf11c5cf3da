/*
 * Drives a three-state activity screen with loading, content and error states. After the base
 * class sets the layout and attaches the presenter, it finds the three views, hides them, shows
 * loading and asks the presenter to load. The onLoadSuccess and onLoadFailed callbacks then pick
 * the content or error state, and tapping the error view retries the load.
 */
package app.mvp.loading;

import android.os.Bundle;
import android.view.View;

import it.thun.app.THUN.R;
import app.mvp.base.MvpActivity;
import sdk.analytics.tracking.AnalyticsTracker;

public abstract class LoadingActivity<V extends LoadingMvpView, P extends ContentPresenter<V>>
    extends MvpActivity<V, P>
    implements LoadingMvpView, AnalyticsTracker.ActivityScreenListener
{

  protected View mLoadingView;
  protected View mContentView;
  protected View mErrorView;

  @SuppressWarnings("unchecked")
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The layout must contain all three ids, because each view is used without a null check.
    mLoadingView = findViewById(R.id.loading_view);
    mContentView = findViewById(R.id.content_view);
    mErrorView = findViewById(R.id.error_view);

    // Set them all to GONE to start
    mLoadingView.setVisibility(View.GONE);
    mContentView.setVisibility(View.GONE);
    mErrorView.setVisibility(View.GONE);

    mErrorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        getPresenter()
            .loadData();
        showLoading();
      }
    });
    showLoading();
    getPresenter()
        .loadData();
  }

  @Override
  public void onLoadFailed(String error)
  {
    // The error message is ignored; only the error view is shown.
    showError();
  }

  @Override
  public void onLoadSuccess()
  {
    showContent();
  }


  /**
   * Set the click listener for the error view
   */
  public void setErrorViewClickListener(View.OnClickListener listener)
  {
    // Replaces the default retry listener set in onCreate.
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
