/*
 * Declares the three visual states a loading screen can switch between.
 */
package app.mvp.loading;

import app.mvp.base.MvpView;

public interface LoadingStateView
    extends MvpView
{

  void showLoading();

  void showContent();

  void showError();

}
