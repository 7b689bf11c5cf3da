/*
 * Stores a single referral code in a named preference file and collects codes from incoming links.
 * checkCode reads a launching intent's data URI and a Facebook deferred app link.
 * checkFirebaseLink reads a Firebase dynamic link for an activity, and getFirebaseLink builds a
 * short dynamic link for sharing. Every write goes through saveCode to the same key, so the latest
 * write replaces any earlier code, and getCode returns it. Link results reach the two listener
 * interfaces at the end asynchronously.
 */
package com.prinevel.referral.core;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.applinks.AppLinkData;

import app.mobile.sdk.util.PreferenceStore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class StellarReferralUtils {

    private static final String TAG = StellarReferralUtils.class.getSimpleName();
    private static final String SP_NAME = "sp_referral_name";
    private static final String SP_REFERRAL_CODE = "sp_referral_code";

    /**
     * Returns an empty string, not null, when no code has been saved.
     */
    public static String getCode(Context context) {
        PreferenceStore sp = new PreferenceStore(context, SP_NAME);
        return sp.getString(SP_REFERRAL_CODE, "");
    }

    public static void saveCode(Context context, String key) {
        PreferenceStore sp = new PreferenceStore(context, SP_NAME);
        sp.putString(SP_REFERRAL_CODE, key);
        sp.apply();
    }

    public static void removeCode(Context context) {
        PreferenceStore sp = new PreferenceStore(context, SP_NAME);
        sp.remove(SP_REFERRAL_CODE);
        sp.apply();
        // A fresh Intent has no flags and no data, so checkCode logs and returns at the null-data
        // check.
        Intent blankIntent = new Intent();
        checkCode(context, blankIntent);
    }


    public static void checkCode(final Context context, Intent intent) {
        // Skips intents replayed from the recents list, so reopening the app from history does not
        // store the link's code again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Log.e("SPLASH CODE: ", "aborting. launched from history");
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            Log.e("SPLASH CODE: ", "aborting. intent.getData() is null");
            return;
        }
        for (String segment : data.getPathSegments()) {
            Log.e("SPLASH CODE DATA: ", segment);
        }
        Log.e("SPLASH FB CODE: ", "fetching promo code");
        // Fetched in the background. When a promotion code is present, it is saved whenever the
        // callback runs, which can be after the query-parameter code below has been stored.
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {
                if (appLinkData == null) {
                    return;
                }
                final String refCode = appLinkData.getPromotionCode();
                if (refCode != null) {
                    Log.e("SPLASH FB CODE: ", refCode);
                    StellarReferralUtils.saveCode(context, refCode);
                }
            }
        });

        // For a data URI ending in ?referrer=ABC, this saves ABC. Values containing
        // apps.facebook.com are not saved.
        String refCode = data.getQueryParameter("referrer");
        if (!TextUtils.isEmpty(refCode) && !refCode.contains("apps.facebook.com")) {
            Log.e("SPLASH SHARE CODE: ", refCode);
            saveCode(context, refCode);
        }
    }

    public static void checkFirebaseLink(Activity activity, final StellarFirebaseIncomingLinkListener listener) {
        Task<PendingDynamicLinkData> task = FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent());
        // Passing the activity scopes the listener to it, so the callback is dropped once the
        // activity stops.
        task.addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                // Get data from deep link
                Uri deeplink = null;
                String referralCode = null;
                // With no pending link, the listener still gets onSuccess with a null code. The
                // code comes from the "refer" parameter, not "referrer".
                if (pendingDynamicLinkData != null) {
                    deeplink = pendingDynamicLinkData.getLink();
                    Log.d(TAG, "Dynamic Link Received: " + deeplink.toString());
                    referralCode = deeplink.getQueryParameter("refer");
                }
                Log.d(TAG, "No Dynamic Link Received");
                listener.onSuccess(referralCode);
            }
        });
        task.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "Dynamic Link Retrieval Failed: " + e.getLocalizedMessage());
                listener.onFailed(e);
            }
        });
    }

    public static Task<ShortDynamicLink> getFirebaseLink(final Context context, String referralCode, String androidPackageName, String iosPackageName, String iosAppId, String messagingSubject, String messagingBody, final StellarFirebaseLinkGeneratorListener listener) {
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        // The referralCode argument is parsed as the deep-link URI itself, so callers pass a full
        // link, such as a prefix with the code appended.
        builder.setLink(Uri.parse(referralCode)); // Referral code
        builder.setDomainUriPrefix(context.getString(R.string.domain_link));
        builder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder(androidPackageName).build());
        DynamicLink.IosParameters.Builder iosBuilder = new DynamicLink.IosParameters.Builder(iosPackageName);
        iosBuilder.setAppStoreId(iosAppId);
        builder.setIosParameters(iosBuilder.build());
        DynamicLink.SocialMetaTagParameters.Builder socialBuilder = new DynamicLink.SocialMetaTagParameters.Builder();
        socialBuilder.setTitle(messagingSubject);
        socialBuilder.setDescription(messagingBody);
        builder.setSocialMetaTagParameters(socialBuilder.build());
        Task<ShortDynamicLink> task = builder.buildShortDynamicLink();
        task.addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                // Failure covers both an unsuccessful task and a successful one with a null
                // result.
                if (task.isSuccessful() && task.getResult() != null) {
                    listener.onSuccess(task);
                } else {
                    listener.onFailed(task);
                }
            }
        });
        // The same task is returned, so callers may attach more listeners to it.
        return task;
    }


    /**
     * Receives the outcome of checkFirebaseLink. onSuccess may carry null when the launching
     * intent held no dynamic link.
     */
    public interface StellarFirebaseIncomingLinkListener {

        void onFailed(Exception e);

        void onSuccess(String refCode);

    }

    /**
     * Receives the whole task from getFirebaseLink, so implementations read getResult or
     * getException themselves.
     */
    public interface StellarFirebaseLinkGeneratorListener {

        void onFailed(Task<ShortDynamicLink> task);

        void onSuccess(Task<ShortDynamicLink> task);

    }

}
