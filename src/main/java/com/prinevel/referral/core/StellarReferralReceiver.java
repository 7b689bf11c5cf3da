/*
 * Broadcast receiver that stores a referral code from two sources through
 * StellarReferralUtils.saveCode. One source is the Facebook deferred app link promotion code,
 * which is fetched asynchronously. The other is the intent's "referrer" string extra.
 */
package com.prinevel.referral.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.applinks.AppLinkData;

public class StellarReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e("RECEIVER FB CODE: ", "fetching promo code");
        // The callback may run after onReceive has returned. Both sources write the same key, so
        // whichever save happens last wins.
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {
                if (appLinkData == null) {
                    return;
                }
                final String refCode = appLinkData.getPromotionCode();
                if (refCode != null) {
                    Log.e("RECEIVER FB CODE: ", refCode);
                    StellarReferralUtils.saveCode(context, refCode);
                }
            }
        });

        String refCode = intent.getStringExtra("referrer");
        // Empty values are ignored, and so are values containing apps.facebook.com, for example
        // "utm_source=apps.facebook.com".
        if (!TextUtils.isEmpty(refCode) && !refCode.contains("apps.facebook.com")) {
            Log.e("RECEIVER SHARE CODE: ", refCode);
            StellarReferralUtils.saveCode(context, refCode);
        }
    }

}
