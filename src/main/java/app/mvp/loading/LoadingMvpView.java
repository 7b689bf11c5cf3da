/*
 * Adds the load-result callbacks that a presenter reports to its loading view.
 */
package app.mvp.loading;

public interface LoadingMvpView
    extends LoadingStateView
{

  void onLoadFailed(String error);

  void onLoadSuccess();

}
