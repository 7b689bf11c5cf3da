/*
 * Loads or refreshes the static-file list for a StaticFilesView through StellarStaticFiles with a
 * single listener. A non-null success goes to onRefreshSuccess whether it answers a load or a
 * refresh, and a failure ends the refresh or the load in the base presenter and also shows the
 * error on the view.
 */
package com.prinevel.content.ui;

import com.prinevel.content.core.StellarStaticFiles;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.uikit.widget.list.ListPresenter;

public class StaticFilesPresenter<T extends StaticFilesView> extends ListPresenter<T> {

  protected StellarStaticFiles.StaticFilesReceivedListener filesListener = new StellarStaticFiles.StaticFilesReceivedListener() {
    @Override
    public void success(StellarStaticFiles.Model.StaticFiles data) {
      // A null payload is dropped with no callback, so neither success nor failure reaches the
      // view.
      if (data != null)
        onRefreshSuccess(data);
    }

    @Override
    public void failure(String errorMessage) {
      if (isRefreshing())
        onRefreshFailed(errorMessage);
      else
        onLoadFailed(errorMessage);
      // Runs after either failure branch, so the view gets this error call whatever state the
      // presenter was in.
      getView().showStaticFilesError(errorMessage);
    }
  };

  @Override
  public void loadData() {
    StellarStaticFiles.getStaticFiles(filesListener);
  }

  @Override
  public void onRefreshSuccess(StellarData data) {
    super.onRefreshSuccess(data);
    getView().showStaticFiles(((StellarStaticFiles.Model.StaticFiles) data).getStaticFiles());
  }

  @Override
  public void refreshData() {
    super.refreshData();
    StellarStaticFiles.refreshStaticFiles(filesListener);
  }
}
