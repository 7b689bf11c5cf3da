/*
 * Fetches every content token in one GET that carries only the access token, after dropping any
 * cached reply for the endpoint. The call checks SDK initialization, replaces the static
 * controller and enqueues the request, and the listener receives a map from token name to
 * ContentToken.
 */
package com.prinevel.content.core;

import com.google.gson.annotations.Expose;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;

import app.sdk.CoreSdk;
import app.sdk.Preconditions;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Static entry point for content tokens: named texts set on the server (e.g. referral_link,
 * referral_share).
 */
public class StellarContentTokens {

    public static final String ENDPOINT = "api/content_tokens";

    private static Controller mController;

    /**
     * The data type is the raw map keyed by token name, so a token is read as
     * map.get(name).getValue(), and a name that is not in the map gives null.
     */
    public static abstract class ContentTokenReceivedListener
            extends StellarModule.ListenerModel<Model, HashMap<String, Model.ContentToken>> {
    }

    /**
     * Every token by name, read afresh.
     */
    public static void refreshContentToken(ContentTokenReceivedListener listener) {
        Preconditions.requireInitialized();
        mController = new Controller();
        // Clearing before the request is what makes each call a fresh read rather than a cached
        // one.
        mController.removeResponsesFromCache(ENDPOINT);
        mController.api.getContentTokens(CoreSdk.getAccessToken()).enqueue(listener);
    }

    public static class Controller extends StellarModule.Controller {

        private interface StellarContentTokensInterface {
            @GET(ENDPOINT)
            Call<Model> getContentTokens(@Query("access_token") String accessToken);
        }

        private final StellarContentTokensInterface api = mRestAdapter.create(StellarContentTokensInterface.class);
    }

    public static class Model extends StellarModel<HashMap<String, Model.ContentToken>> {

        public static class ContentToken {
            @Expose
            private String value;

            public String getValue() {
                return value;
            }
        }
    }
}
