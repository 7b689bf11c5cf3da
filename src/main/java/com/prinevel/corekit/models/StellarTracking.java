/*
 * Sends two kinds of tracking posts to api/tracking, each with the member's access token in the
 * query string. One is an app-usage ping whose result is ignored. The other is a message event
 * with channel and message id as form fields, which reports through a whole-body Listener.
 */
package com.prinevel.corekit.models;

import com.prinevel.corekit.models.responses.StellarSuccessResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * App-usage pings and message tracking.
 */
public class StellarTracking {

    public static final String ENDPOINT = "api/tracking";

    public static class Controller extends StellarModule.Controller {

        private interface StellarTrackingInterface {
            @POST(ENDPOINT + "/usage")
            Call<StellarSuccessResponse> trackUsage(@Query("access_token") String accessToken);

            /**
             * The int channel is sent as its decimal text, for example 2 becomes channel=2.
             */
            @FormUrlEncoded
            @POST(ENDPOINT + "/messages")
            Call<StellarSuccessResponse> trackMessage(@Query("access_token") String accessToken,
                                                      @Field("channel") int channel,
                                                      @Field("message_id") String messageId);
        }

        private final StellarTrackingInterface mTrackingInterface = mRestAdapter.create(StellarTrackingInterface.class);

        /**
         * Fire and forget: the outcome is not reported.
         */
        public void trackUsage(String accessToken) {
            // enqueue needs a Callback, so these empty handlers absorb both the reply and any
            // network failure.
            mTrackingInterface.trackUsage(accessToken).enqueue(new Callback<StellarSuccessResponse>() {
                @Override
                public void onResponse(Call<StellarSuccessResponse> call, Response<StellarSuccessResponse> response) {
                }

                @Override
                public void onFailure(Call<StellarSuccessResponse> call, Throwable t) {
                }
            });
        }

        public void trackMessage(String accessToken, int channel, String messageId,
                                 StellarModule.Listener<StellarSuccessResponse> listener) {
            // Runs asynchronously; the shared adapter's callback executor posts the listener's
            // success or failure to the main thread.
            mTrackingInterface.trackMessage(accessToken, channel, messageId).enqueue(listener);
        }
    }
}
