// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which can't reach Facebook here.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
