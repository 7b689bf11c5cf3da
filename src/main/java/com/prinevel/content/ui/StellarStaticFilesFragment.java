/*
 * List screen for static files. The presenter fetches the files, and showStaticFiles builds and
 * attaches an adapter the first time, then clears and refills the same adapter on later
 * deliveries. Errors reach showStaticFilesError, which does nothing, so the previous list stays
 * visible.
 */
package com.prinevel.content.ui;

import it.thun.app.THUN.R;
import android.content.Context;

import com.prinevel.content.core.StellarStaticFiles;
import com.prinevel.uikit.widget.list.AnimatedListFragment;


import java.util.List;

public class StellarStaticFilesFragment
    extends AnimatedListFragment<StaticFilesView, StaticFilesPresenter<StaticFilesView>> implements StaticFilesView {

  protected StaticFilesAdapter adapter;

  @Override
  protected StaticFilesPresenter createPresenter() {
    return new StaticFilesPresenter<>();
  }

  @Override
  public void showStaticFiles(List<StellarStaticFiles.Model.StaticFile> items) {
    // Refilling the existing adapter keeps mListView bound to one adapter across reloads.
    if (adapter == null) {
      adapter = createAdapter(getContext(), items);
      mListView.setAdapter(adapter);
    } else {
      adapter.clear();
      adapter.addAll(items);
    }
  }

  @Override
  public void showStaticFilesError(String errorMessage) {

  }

  protected StaticFilesAdapter createAdapter(Context context, List<StellarStaticFiles.Model.StaticFile> items) {
    return new StaticFilesAdapter(context, items);
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.stellar_fragment_static_files;
  }
}
