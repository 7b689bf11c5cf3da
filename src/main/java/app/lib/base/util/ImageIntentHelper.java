package app.lib.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.util.CameraIntents;

/**
 * Keeps the pending camera capture's file path across a recreated screen.
 */
public class ImageIntentHelper {

    private static final String KEY_ATTACHMENT = "image_intent_attachment_path";

    private final Activity activity;

    public ImageIntentHelper(Activity activity) {
        this.activity = activity;
    }

    public void saveState(Bundle outState) {
        outState.putString(KEY_ATTACHMENT, CameraIntents.getAttachmentPath(activity));
    }

    /** Puts a saved path back where CameraIntents reads it, unless a newer one is there. */
    public void restoreState(Bundle savedState) {
        if (savedState == null || !savedState.containsKey(KEY_ATTACHMENT)
                || !CameraIntents.getAttachmentPath(activity).isEmpty()) {
            return;
        }
        activity.getSharedPreferences("pref_camera_uri", Context.MODE_PRIVATE).edit()
                .putString("newsfeed_attachment", savedState.getString(KEY_ATTACHMENT)).apply();
    }
}
