/*
 * Screen contract for the content page list: it receives the loaded pages or a refresh error
 * message, alongside the states that RefreshView provides.
 */
package com.prinevel.content.ui;

import com.prinevel.content.core.StellarContentPages;

import app.ui.refresh.RefreshView;

import java.util.List;

public interface ContentPagesView extends RefreshView {
  void showContentPages(List<StellarContentPages.Model.ContentPage> response);
  void showRefreshError(String errorMessage);
}
