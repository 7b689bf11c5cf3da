// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which can't reach Facebook here.
// Any content can be shown; a share is reported as posted to the registered callback, with a new post id.
package com.facebook.share.widget;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Fragment fragment) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (callback != null) {
            final String postId = UUID.randomUUID().toString();
            callback.onSuccess(new Sharer.Result() {
                @Override
                public String getPostId() {
                    return postId;
                }
            });
        }
    }
}
