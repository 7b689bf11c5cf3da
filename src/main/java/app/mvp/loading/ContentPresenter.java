package app.mvp.loading;

import com.prinevel.corekit.models.data.StellarData;

import app.mvp.base.BasePresenter;

/**
 * A {@link BasePresenter} which can show when loading
 */
public abstract class ContentPresenter<V extends LoadingMvpView> extends BasePresenter<V>
{
  /**
   * getView() throws if no view was ever attached. After a detach, calls reach a no-op proxy
   * instead.
   */
  public void onLoadFailed(String error)
  {
    getView().onLoadFailed(error);
  }

  /**
   * The data argument is ignored here; the view is only told that loading succeeded.
   */
  public void onLoadSuccess(StellarData data)
  {
    getView().onLoadSuccess();
  }

  /**
   * Abstract method used to trigger the loading.
   */
  public abstract void loadData();
}
