/*
 * Fetches one content page by name and forwards the result or the error message to the attached
 * view. setContentPageName must be called before loadData. An empty or null name makes loadData do
 * nothing.
 */
package com.prinevel.content.ui;

import android.text.TextUtils;

import app.mvp.loading.ContentPresenter;
import com.prinevel.content.core.StellarContentPages;

public class ContentPagePresenter extends ContentPresenter<ContentPageView> {

  private String contentPageName;

  private StellarContentPages.ContentPageReceivedListener listener = new StellarContentPages.ContentPageReceivedListener() {
    @Override
    public void success(StellarContentPages.Model.ContentPage data) {
      // The view is looked up when the callback arrives, not when the request is made.
      ContentPageView view = getView();
      view.showContentPage(data);
    }

    @Override
    public void failure(String errorMessage) {
      ContentPageView view = getView();
      view.showContentPageError(errorMessage);
    }
  };

  public void setContentPageName(String contentPageName) {
    this.contentPageName = contentPageName;
  }

  @Override
  public void loadData() {
    if (! TextUtils.isEmpty(contentPageName)) {
      StellarContentPages.refreshContentPage(contentPageName, listener);
    }
  }
}
