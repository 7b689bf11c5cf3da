/*
 * Callbacks for ending a refresh and reporting a failed refresh.
 */
package app.ui.refresh;

import app.mvp.loading.LoadingMvpView;

public interface RefreshView extends LoadingMvpView {
  void onFinishRefresh(boolean success);
  void onRefreshFailed(String errorMessage);
}
