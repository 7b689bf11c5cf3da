/*
 * Keeps the member id and names in preferences and builds the string handed to the AR scanner from
 * them. It also parses the JSON message the scanner sends back.
 */
package com.prinevel.thun.vouchers.ar;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.mobile.sdk.util.PreferenceStore;

public class ZapparUtil {

    private static String MEMBER_ID = "member_id";
    private static String MEMBER_FIRST_NAME = "member_first_name";
    private static String MEMBER_LAST_NAME = "member_last_name";

    public static String getAppToZapMessage(Context context) {
        PreferenceStore preferences = new PreferenceStore(context);
        String firstName = preferences.getString(MEMBER_FIRST_NAME, "");
        String lastName = preferences.getString(MEMBER_LAST_NAME, "");
        String id = preferences.getString(MEMBER_ID, "");

        // Joins the values with underscores, e.g. id 42, first name A and last name B give 42_A_B;
        // a missing value becomes an empty part.
        return id + "_" + firstName + "_" + lastName;
    }

    /**
     * Returns null when the message extra is absent or not valid JSON, so callers must check for
     * null.
     */
    public static ZapMessage getZapparMessage(Intent data) {

        String message = data.getStringExtra("message");
        if (message == null) {
            return null;
        }

        try {
            Gson gson = new Gson();
            return gson.fromJson(message, ZapMessage.class);
        } catch (JsonSyntaxException e) {
            // The message is not valid JSON.
            return null;
        }
    }

    /**
     * Writes the key that getAppToZapMessage reads; set the id and names before launching the
     * scanner, or the message carries empty parts.
     */
    public static void setMemberId(Context context, String memberId) {
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.putString(MEMBER_ID, memberId);
        preferences.save();
    }

    public static void setMemberName(Context context, String firstName, String lastName) {
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.putString(MEMBER_FIRST_NAME, firstName);
        preferences.putString(MEMBER_LAST_NAME, lastName);
        preferences.save();
    }
}
