/*
 * Lists static files with a GET that carries only the access token, unlike content pages, which
 * also send client credentials. Both calls check SDK initialization and replace the static
 * controller before enqueuing; the refresh variant also drops cached replies for the endpoint
 * first. The listener receives a StaticFiles object holding the list.
 */
package com.prinevel.content.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;

import app.sdk.CoreSdk;
import app.sdk.Preconditions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Static entry point for static files (documents the app opens by URL).
 */
public class StellarStaticFiles {

    public static final String ENDPOINT = "api/static_files";

    /**
     * Overwritten by each call, so it holds only the controller of the latest request.
     */
    private static Controller mController;

    public static abstract class StaticFilesReceivedListener extends StellarModule.ListenerModel<Model<Model.StaticFiles>, Model.StaticFiles> {
    }

    public static void getStaticFiles(StaticFilesReceivedListener listener) {
        Preconditions.requireInitialized();
        mController = new Controller();
        // No cache removal here, in contrast to refreshStaticFiles.
        mController.api.getStaticFiles(CoreSdk.getAccessToken()).enqueue(listener);
    }

    public static void refreshStaticFiles(StaticFilesReceivedListener listener) {
        Preconditions.requireInitialized();
        mController = new Controller();
        // The removal uses ENDPOINT, the same path the GET on the next line requests.
        mController.removeResponsesFromCache(ENDPOINT);
        mController.api.getStaticFiles(CoreSdk.getAccessToken()).enqueue(listener);
    }

    public static class Controller extends StellarModule.Controller {

        private interface StellarStaticFilesInterface {
            @GET(ENDPOINT)
            Call<Model<Model.StaticFiles>> getStaticFiles(@Query("access_token") String accessToken);
        }

        private final StellarStaticFilesInterface api = mRestAdapter.create(StellarStaticFilesInterface.class);
    }

    public static class Model<T> extends StellarModel<T> {

        /**
         * The adapter shows title, or name when title is null, and passes url on when a row is
         * tapped.
         */
        public static class StaticFile extends StellarData {
            @Expose
            private String name;
            @Expose
            private String title;
            @Expose
            private String url;

            public String getName() {
                return name;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }

        public static class StaticFiles extends StellarData {
            /**
             * Starts as an empty list, so a reply without "static_files" yields an empty list, not
             * null.
             */
            @Expose
            @SerializedName("static_files")
            private List<StaticFile> staticFiles = new ArrayList<>();

            public List<StaticFile> getStaticFiles() {
                return staticFiles;
            }
        }
    }
}
