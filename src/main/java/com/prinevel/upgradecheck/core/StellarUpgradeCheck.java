/*
 * upgradeCheck reads the endpoint id and secret from CoreSdk, plus this package's version code. It
 * sends them with the platform "android" as query parameters to ENDPOINT through a Retrofit
 * interface. The listener is enqueued as the callback. Its one-argument success receives the
 * parsed UpgradeAction and passes it on together with its Action, so callers can switch on the
 * Action.
 */
package com.prinevel.upgradecheck.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;

import app.sdk.CoreSdk;
import app.sdk.Preconditions;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the server whether this app version should, or must, be upgraded.
 */
public class StellarUpgradeCheck {

    public static final String ENDPOINT = "api/upgrade_check";

    public enum Action {
        @SerializedName("none")
        NONE,
        @SerializedName("suggested_upgrade")
        SUGGESTED_UPGRADE,
        @SerializedName("required_upgrade")
        REQUIRED_UPGRADE
    }

    public static abstract class UpgradeActionListener extends StellarModule.ListenerModel<Model, Model.UpgradeAction> {

        public abstract void success(Action action, Model.UpgradeAction upgradeAction);

        @Override
        public void success(Model.UpgradeAction upgradeAction) {
            // The field is read as it was parsed, so the Action may be null when the reply has no
            // action.
            success(upgradeAction.getAction(), upgradeAction);
        }
    }

    public static void upgradeCheck(UpgradeActionListener listener) {
        // The check runs before any CoreSdk value is read.
        Preconditions.requireInitialized();
        new Controller().upgradeCheck(CoreSdk.getEndpointId(), CoreSdk.getEndpointSecret(),
                getVersionCode(CoreSdk.getContext()), listener);
    }

    private static int getVersionCode(Context context) {
        try {
            // Uses the package's int version code. If the package lookup fails, version 0 is sent.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static class Controller extends StellarModule.Controller {

        private interface StellarUpgradeCheckInterface {
            @GET(ENDPOINT)
            Call<Model> upgradeCheck(@Query("client_id") String clientId,
                                     @Query("client_secret") String clientSecret,
                                     @Query("platform") String platform,
                                     @Query("version") int version);
        }

        /**
         * Built once per Controller from the inherited mRestAdapter.
         */
        private final StellarUpgradeCheckInterface mUpgradeCheckInterface = mRestAdapter.create(StellarUpgradeCheckInterface.class);

        public void upgradeCheck(String clientId, String clientSecret, int version, UpgradeActionListener listener) {
            // enqueue sends the request off the calling thread and reports the result to the
            // listener.
            mUpgradeCheckInterface.upgradeCheck(clientId, clientSecret, "android", version).enqueue(listener);
        }
    }

    public static class Model extends StellarModel<Model.UpgradeAction> {

        public static class UpgradeAction {
            @Expose
            private Action action;
            @Expose
            private String title;
            @Expose
            private String message;
            @Expose
            @SerializedName("download_link_android")
            private String downloadLinkAndroid;

            public Action getAction() {
                return action;
            }

            public String getTitle() {
                return title;
            }

            public String getMessage() {
                return message;
            }

            public String getDownloadLinkAndroid() {
                return downloadLinkAndroid;
            }
        }
    }
}
