/*
 * Callbacks through which the content page presenter hands a fetched page, or its error message,
 * to the screen.
 */
package com.prinevel.content.ui;

import com.prinevel.content.core.StellarContentPages;

import app.mvp.loading.LoadingMvpView;

public interface ContentPageView extends LoadingMvpView {
  void showContentPage(StellarContentPages.Model.ContentPage data);
  void showContentPageError(String errorMessage);
}
