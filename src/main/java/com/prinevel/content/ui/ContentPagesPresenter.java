/*
 * Loads the list of content pages and passes it to the view. loadData and refreshData use one
 * shared listener. On failure, that listener reports a refresh failure if a refresh is in
 * progress, and a load failure otherwise.
 */
package com.prinevel.content.ui;

import com.prinevel.content.core.StellarContentPages;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.uikit.widget.list.ListPresenter;

public class ContentPagesPresenter<T extends ContentPagesView> extends ListPresenter<T> {

  protected StellarContentPages.ContentPagesReceivedListener pagesListener = new StellarContentPages.ContentPagesReceivedListener() {

    @Override
    public void success(StellarContentPages.Model.ContentPages data) {
      // A null result is ignored, so the view receives neither pages nor an error.
      if (data != null)
        onRefreshSuccess(data);
    }

    @Override
    public void failure(String errorMessage) {
      if (isRefreshing())
        onRefreshFailed(errorMessage);
      else
        onLoadFailed(errorMessage);
    }
  };

  @Override
  public void loadData() {
    StellarContentPages.getContentPages(pagesListener);
  }

  @Override
  public void onRefreshFailed(String errorMessage) {
    super.onRefreshFailed(errorMessage);
    // A failed refresh is also reported as a load failure before the view gets the refresh error
    // message.
    onLoadFailed(errorMessage);
    T view = getView();
    view.showRefreshError(errorMessage);
  }

  @Override
  public void onRefreshSuccess(StellarData data) {
    super.onRefreshSuccess(data);
    // The cast assumes the data came from the pages listener as a ContentPages object.
    StellarContentPages.Model.ContentPages pages = (StellarContentPages.Model.ContentPages) data;
    getView().showContentPages(pages.getContentPages());
  }

  @Override
  public void refreshData() {
    super.refreshData();
    // The base refreshData runs first, so isRefreshing holds when the shared listener answers.
    StellarContentPages.refreshContentPages(pagesListener);
  }
}
