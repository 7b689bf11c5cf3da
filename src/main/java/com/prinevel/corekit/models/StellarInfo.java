/*
 * Fetches the program's info map either for a signed-in member, by access token, or for the app,
 * by client id and secret. Each static call makes a new Controller, whose Retrofit interface comes
 * from the shared adapter, and enqueues one GET. InfoReceivedListener unwraps the Model envelope
 * and receives either the map or a failure message.
 */
package com.prinevel.corekit.models;

import java.util.Map;

import app.sdk.Preconditions;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The program's info map (tiers, display settings), for a member or for the client.
 */
public class StellarInfo {

    public static final String ENDPOINT = "api/info";

    public static abstract class InfoReceivedListener extends StellarModule.ListenerModel<Model, Map<String, Object>> {
    }

    public static void getInfo(String accessToken, InfoReceivedListener listener) {
        // The new Controller's field initializer uses mRestAdapter, which
        // StellarModule.Controller.initialize builds, so this check must come first.
        Preconditions.requireInitialized();
        // Retrofit leaves null query values out, so only access_token is sent.
        new Controller().getInfo(accessToken, null, null, listener);
    }

    public static void getInfo(String clientId, String clientSecret, InfoReceivedListener listener) {
        Preconditions.requireInitialized();
        // Without access_token, the shared token-refreshing interceptor passes this call through
        // unchanged.
        new Controller().getInfo(null, clientId, clientSecret, listener);
    }

    public static class Controller extends StellarModule.Controller {

        private interface StellarInfoInterface {
            @GET(ENDPOINT)
            Call<Model> getInfo(@Query("access_token") String accessToken,
                                @Query("client_id") String clientId,
                                @Query("client_secret") String clientSecret);
        }

        private final StellarInfoInterface mInfoInterface = mRestAdapter.create(StellarInfoInterface.class);

        public void getInfo(String accessToken, String clientId, String clientSecret, InfoReceivedListener listener) {
            mInfoInterface.getInfo(accessToken, clientId, clientSecret).enqueue(listener);
        }
    }

    public static class Model extends StellarModel<Map<String, Object>> {
    }
}
