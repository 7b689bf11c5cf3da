package com.prinevel.uikit.widget.list;

import app.ui.refresh.RefreshPresenter;

/**
 * Base presenter for the list fragments. It adds nothing to RefreshPresenter.
 */
public abstract class ListPresenter<V> extends RefreshPresenter<V> {
}
