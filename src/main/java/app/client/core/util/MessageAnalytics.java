package app.client.core.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;
import com.prinevel.messages.core.StellarMessages;

/**
 * Reports what the member does with a message (opened, dismissed) to the messages endpoint.
 */
public class MessageAnalytics {

    private static final String TAG = "MessageAnalytics";

    public static void init(Context context) {
    }

    public static void trackAction(int messageId, Activity activity, String action) {
        StellarMessages.trackMessage(messageId, action, new StellarModule.Listener<StellarSuccessResponse>() {
            @Override
            public void success(StellarSuccessResponse response) {
            }

            @Override
            public void failure(String error) {
                Log.w(TAG, "Tracking message " + messageId + " failed: " + error);
            }
        });
    }

    public static void trackDismissal(int messageId, Activity activity) {
        trackAction(messageId, activity, "dismissed");
    }
}
