/*
 * Client for a referral-code REST endpoint. Each static entry point checks SDK initialization,
 * builds a fresh Controller, and hands it the current access token and the caller's listener. The
 * Controller turns each call into an asynchronous Retrofit request with the listener as its
 * callback, so results arrive only through that listener. The two fetch paths first clear cache
 * entries for the path their request uses; the save path does not. Model and ModelCodes are the
 * response shapes: a list of strings, and a list of objects that each hold one code.
 */
package com.prinevel.referral.core;

import com.google.gson.annotations.Expose;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;

import app.sdk.Preconditions;
import app.sdk.CoreSdk;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class StellarReferral {

    public static final String ENDPOINT = "api/referral_codes";
    /**
     * Overwritten with a new Controller on every call below, and read only right after it is set.
     */
    private static Controller mReferralController;

    public class ModelCodes extends StellarModel<List<ModelCodes.ReferralCode>> {

        public class ReferralCode {

            @Expose
            private String code;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

        }

    }

    public class Model extends StellarModel<List<String>> {

    }

    /**
     * enqueue accepts this listener, so ListenerModel must be a Retrofit Callback for Model;
     * subclasses receive the unwrapped list rather than the wrapper.
     */
    public static abstract class CodeSuggestionsReceivedListener extends StellarModule.ListenerModel<Model, List<String>> {
    }

    public static abstract class ReferralCodesReceivedListener extends StellarModule.ListenerModel<ModelCodes, List<ModelCodes.ReferralCode>>{

    }

    public static void getReferralCodeSuggestions(CodeSuggestionsReceivedListener listener) {
        Preconditions.requireInitialized();
        mReferralController = new Controller();
        // Passes the exact path the suggestions GET uses, and does so before the request is
        // enqueued.
        mReferralController.removeResponsesFromCache(ENDPOINT + "/suggestions");
        mReferralController.getReferralCodeSuggestions(CoreSdk.getAccessToken(), listener);
    }

    public static void getReferralCodes(ReferralCodesReceivedListener listener) {
        Preconditions.requireInitialized();
        mReferralController = new Controller();
        mReferralController.removeResponsesFromCache(ENDPOINT);
        mReferralController.getReferralCodes(CoreSdk.getAccessToken(), listener);
    }

    public static void saveReferralCode(String code, StellarModule.Listener<StellarSuccessResponse> listener) {
        Preconditions.requireInitialized();
        mReferralController = new Controller();
        mReferralController.saveReferralCode(CoreSdk.getAccessToken(), code, listener);
    }

    public static class Controller extends StellarModule.Controller {

        /**
         * Field initializers run after the superclass constructor, so mRestAdapter must already be
         * set by StellarModule.Controller at this point.
         */
        private StellarReferralCodeInterface mStellarReferralCodesInterface = mRestAdapter.create(StellarReferralCodeInterface.class);

        public void getReferralCodeSuggestions(String accessToken, CodeSuggestionsReceivedListener listener) {
            mStellarReferralCodesInterface.getReferralCodeSuggestions(accessToken).enqueue(listener);
        }

        public void getReferralCodes(String accessToken, ReferralCodesReceivedListener listener) {
            mStellarReferralCodesInterface.getReferralCodes(accessToken).enqueue(listener);
        }

        public void saveReferralCode(String accessToken, String code, StellarModule.Listener<StellarSuccessResponse> listener) {
            // The code travels as a query parameter beside the token, and the body is an empty
            // string.
            mStellarReferralCodesInterface.saveReferralCode(accessToken, code, "").enqueue(listener);
        }

        private interface StellarReferralCodeInterface {

            @GET(ENDPOINT + "/suggestions")
            Call<Model> getReferralCodeSuggestions(@Query("access_token") String accessToken);

            @GET(ENDPOINT)
            Call<ModelCodes> getReferralCodes(@Query("access_token") String accessToken);

            @POST(ENDPOINT)
            Call<StellarSuccessResponse> saveReferralCode(@Query("access_token") String accessToken, @Query("code") String code, @Body String emptyBody);

        }

    }

}
