// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which can't reach Facebook here.
// No deferred app link can be fetched, so the handler always gets null.
package com.facebook.applinks;

import android.content.Context;

public abstract class AppLinkData {
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public abstract String getPromotionCode();

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
