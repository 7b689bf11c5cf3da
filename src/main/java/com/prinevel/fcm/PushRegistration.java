package com.prinevel.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

import app.sdk.CoreSdk;

/**
 * Registers this device's push id with the back end. Push messaging itself is not part of this
 * build: the id is a stand-in for the messaging service's token, made once and kept in the app's
 * preferences.
 */
public class PushRegistration {

    private static final String TAG = "PushRegistration";
    private static final String PREFS = "push_registration";
    private static final String KEY_PUSH_ID = "push_id";

    /**
     * Sends the push id on a background thread (the SDK call blocks); failures are only logged.
     */
    public static void register(Context context) {
        final String pushId = getPushId(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CoreSdk.registerGcmId(pushId, "android");
                } catch (RuntimeException e) {
                    Log.w(TAG, "push id not registered", e);
                }
            }
        }, TAG).start();
    }

    static String getPushId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_PUSH_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_PUSH_ID, id).apply();
        }
        return id;
    }
}
