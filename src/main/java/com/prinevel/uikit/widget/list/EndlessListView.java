/*
 * View callbacks an endless list presenter uses to report page loads.
 */
package com.prinevel.uikit.widget.list;

import app.ui.refresh.RefreshView;

public interface EndlessListView extends RefreshView {

    void onFinishLoadMore(boolean success);

    void onLoadMoreFailed(String errorMessage);
}
