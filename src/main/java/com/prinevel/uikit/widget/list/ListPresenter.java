/*
 * Base presenter type required by the list fragments; adds nothing to RefreshPresenter.
 */
package com.prinevel.uikit.widget.list;

import app.ui.refresh.RefreshPresenter;
import app.ui.refresh.RefreshView;

public abstract class ListPresenter<V extends RefreshView> extends RefreshPresenter<V> {
}
