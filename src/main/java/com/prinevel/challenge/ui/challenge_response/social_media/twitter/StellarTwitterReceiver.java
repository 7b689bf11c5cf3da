/*
 * Relays the Twitter tweet composer's broadcasts for upload success, upload failure and compose
 * cancel as app-local broadcasts under the matching com.stellar actions. Components that register
 * with LocalBroadcastManager can then react without listening for the global broadcasts.
 */
package com.prinevel.challenge.ui.challenge_response.social_media.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class StellarTwitterReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = null;
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            action = "com.stellar.TWEET_SUCCESS";
        }
        else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            action = "com.stellar.TWEET_FAILURE";
        }
        else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            action = "com.stellar.TWEET_CANCEL";
        }
        // The relayed intent carries only the action; no extras are copied from the incoming
        // intent.
        final Intent i = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
