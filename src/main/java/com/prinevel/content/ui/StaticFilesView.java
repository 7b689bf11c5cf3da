/*
 * Receives the static-file list or an error message from StaticFilesPresenter, on top of the
 * refresh callbacks of RefreshView.
 */
package com.prinevel.content.ui;

import com.prinevel.content.core.StellarStaticFiles;

import app.ui.refresh.RefreshView;

import java.util.List;

public interface StaticFilesView extends RefreshView {
  void showStaticFiles(List<StellarStaticFiles.Model.StaticFile> items);
  void showStaticFilesError(String errorMessage);
}
