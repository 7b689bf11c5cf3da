/*
 * Callbacks a content section uses to report whether its refresh succeeded or failed.
 */
package com.prinevel.thun.home;

public interface ContentRefreshListener {
    void onContentRefreshFailure();

    void onContentRefreshSuccess();
}
