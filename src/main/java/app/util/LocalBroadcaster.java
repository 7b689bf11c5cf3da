/*
 * Sends an in-process broadcast through LocalBroadcastManager; send and broadcast both post the
 * same action with the given extras.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells the open challenge lists that a response was submitted, so they refresh.
 */
public final class LocalBroadcaster {

    /**
     * Receivers must register for exactly this action string to get the event.
     */
    public static final String ACTION_CHALLENGE_RESPONSE = "challenge_response_event_action";

    private LocalBroadcaster() {
    }

    public static void send(Context context, Bundle extras) {
        Intent intent = new Intent(ACTION_CHALLENGE_RESPONSE);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcast(Context context, Bundle extras) {
        send(context, extras);
    }
}
