package com.prinevel.referral.core;

import com.google.gson.annotations.Expose;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;

import app.sdk.Preconditions;
import app.sdk.StellarSdk;

import java.util.List;

import n.b;
import n.w.a;
import n.w.f_2;
import n.w.n_2;
import n.w.s;

/**
 * Static entry points for the referral endpoints. Each call checks SDK initialization, creates a
 * fresh Controller and passes the current access token.
 */
public class StellarReferral {

    public static final String ENDPOINT = "api/referral_codes";
    /**
     * Replaced on every call, so it holds only the most recently created controller.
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

    public static abstract class CodeSuggestionsReceivedListener extends StellarModule.ListenerModel<Model, List<String>> {
    }

    public static abstract class ReferralCodesReceivedListener extends StellarModule.ListenerModel<ModelCodes, List<ModelCodes.ReferralCode>>{

    }

    public static void getReferralCodeSuggestions(CodeSuggestionsReceivedListener listener) {
        Preconditions.requireInitialized();
        mReferralController = new Controller();
        // The cleared path must match the interface path, ENDPOINT + "/suggestions", or stored
        // responses for the suggestions request stay in the cache.
        mReferralController.removeResponsesFromCache(ENDPOINT + "/suggestions");
        mReferralController.getReferralCodeSuggestions(StellarSdk.getAccessToken(), listener);
    }

    public static void getReferralCodes(ReferralCodesReceivedListener listener) {
        Preconditions.requireInitialized();
        mReferralController = new Controller();
        // Cleared before every fetch, so a code saved through saveReferralCode shows up on the
        // next getReferralCodes call.
        mReferralController.removeResponsesFromCache(ENDPOINT);
        mReferralController.getReferralCodes(StellarSdk.getAccessToken(), listener);
    }

    /**
     * No cache entry is removed here. getReferralCodes clears ENDPOINT itself before it fetches.
     */
    public static void saveReferralCode(String code, StellarModule.Listener<StellarSuccessResponse> listener) {
        Preconditions.requireInitialized();
        mReferralController = new Controller();
        mReferralController.saveReferralCode(StellarSdk.getAccessToken(), code, listener);
    }

    public static class Controller extends StellarModule.Controller {

        /**
         * The interface is built once per Controller from the inherited mRestAdapter. Because
         * every static call creates a new Controller, it is rebuilt each time.
         */
        private StellarReferralCodeInterface mStellarReferralCodesInterface = mRestAdapter.b(StellarReferralCodeInterface.class);

        public void getReferralCodeSuggestions(String accessToken, CodeSuggestionsReceivedListener listener) {
            mStellarReferralCodesInterface.getReferralCodeSuggestions(accessToken).a0(listener);
        }

        public void getReferralCodes(String accessToken, ReferralCodesReceivedListener listener) {
            mStellarReferralCodesInterface.getReferralCodes(accessToken).a0(listener);
        }

        public void saveReferralCode(String accessToken, String code, StellarModule.Listener<StellarSuccessResponse> listener) {
            // Token and code travel as separate annotated parameters. The body argument is always
            // the empty string.
            mStellarReferralCodesInterface.saveReferralCode(accessToken, code, "").a0(listener);
        }

        private interface StellarReferralCodeInterface {

            @f_2(ENDPOINT + "/suggestions")
            b<Model> getReferralCodeSuggestions(@s("access_token") String accessToken);

            @f_2(ENDPOINT)
            b<ModelCodes> getReferralCodes(@s("access_token") String accessToken);

            @n_2(ENDPOINT)
            b<StellarSuccessResponse> saveReferralCode(@s("access_token") String accessToken, @s("code") String code, @a String emptyBody);

        }

    }

}
