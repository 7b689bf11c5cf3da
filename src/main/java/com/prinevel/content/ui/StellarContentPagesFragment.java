/*
 * List screen for content pages. The presenter fetches the pages, and showContentPages builds and
 * attaches an adapter the first time, then clears and refills the same adapter on later
 * deliveries. Refresh errors reach showRefreshError, which does nothing, so the previous list
 * stays visible.
 */
package com.prinevel.content.ui;

import it.thun.app.THUN.R;
import android.content.Context;

import com.prinevel.content.core.StellarContentPages;
import com.prinevel.uikit.widget.list.AnimatedListFragment;


import java.util.List;

public class StellarContentPagesFragment
    extends AnimatedListFragment<ContentPagesView, ContentPagesPresenter<ContentPagesView>> implements ContentPagesView {

  protected ContentPagesAdapter adapter;

  @Override
  protected ContentPagesPresenter createPresenter() {
    return new ContentPagesPresenter<>();
  }

  @Override
  public void showContentPages(List<StellarContentPages.Model.ContentPage> items) {
    // Refilling the existing adapter keeps mListView bound to one adapter across refreshes.
    if (adapter == null) {
      adapter = createAdapter(getContext(), items);
      mListView.setAdapter(adapter);
    } else {
      adapter.clear();
      adapter.addAll(items);
    }
  }

  @Override
  public void showRefreshError(String errorMessage) {

  }

  protected ContentPagesAdapter createAdapter(Context context, List<StellarContentPages.Model.ContentPage> items) {
    return new ContentPagesAdapter(context, items);
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.stellar_fragment_content_pages;
  }
}
