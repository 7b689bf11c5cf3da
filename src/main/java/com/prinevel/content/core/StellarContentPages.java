/*
 * Sends GET requests for content pages through a Retrofit interface built on the module's REST
 * adapter, and delivers results asynchronously to the given listener. Each public call goes
 * through controller(), which checks SDK initialization and replaces the static controller with a
 * new one. The refresh variants first drop cached responses for the exact path they are about to
 * request and then read it again, so the cache key and the request path must stay in step.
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
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Static entry point for CMS content pages (terms, privacy, FAQ ...). Pages are read before login
 * too, so each call sends the client credentials beside the access token (absent when logged out).
 */
public class StellarContentPages {

    /**
     * Used both as the GET path and as the cache key handed to removeResponsesFromCache, so a
     * change here moves both together.
     */
    public static final String ENDPOINT = "api/content_pages";

    /**
     * Replaced on every call through controller(); it stays null until the first such call.
     */
    private static Controller mController;

    public static abstract class ContentPageReceivedListener extends StellarModule.ListenerModel<Model<Model.ContentPage>, Model.ContentPage> {
    }

    public static abstract class ContentPagesReceivedListener extends StellarModule.ListenerModel<Model<Model.ContentPages>, Model.ContentPages> {
    }

    /**
     * One page by its name or numeric id, read afresh.
     */
    public static void refreshContentPage(String nameOrId, ContentPageReceivedListener listener) {
        // The key matches the single-page path, e.g. "api/content_pages/privacy" for nameOrId
        // "privacy", so only that page's cached reply is dropped.
        controller().removeResponsesFromCache(ENDPOINT + "/" + nameOrId);
        // Reads mController directly, relying on controller() on the line above having just
        // assigned it.
        mController.api.getContentPage(nameOrId, CoreSdk.getAccessToken(), CoreSdk.getEndpointId(),
                CoreSdk.getEndpointSecret()).enqueue(listener);
    }

    /**
     * Unlike refreshContentPages, this removes nothing from the cache before asking.
     */
    public static void getContentPages(ContentPagesReceivedListener listener) {
        controller().getContentPages(listener);
    }

    public static void refreshContentPages(ContentPagesReceivedListener listener) {
        controller().removeResponsesFromCache(ENDPOINT);
        mController.getContentPages(listener);
    }

    /**
     * The initialization check comes first, so no Controller and no REST interface are built
     * before the SDK is set up.
     */
    private static Controller controller() {
        Preconditions.requireInitialized();
        mController = new Controller();
        return mController;
    }

    public static class Controller extends StellarModule.Controller {

        private interface StellarContentPagesInterface {
            @GET(ENDPOINT)
            Call<Model<Model.ContentPages>> getContentPages(@Query("access_token") String accessToken,
                                                            @Query("client_id") String clientId,
                                                            @Query("client_secret") String clientSecret);

            @GET(ENDPOINT + "/{name}")
            Call<Model<Model.ContentPage>> getContentPage(@Path("name") String nameOrId,
                                                          @Query("access_token") String accessToken,
                                                          @Query("client_id") String clientId,
                                                          @Query("client_secret") String clientSecret);
        }

        /**
         * Created from the inherited mRestAdapter; subclass field initializers run after the
         * superclass constructor has finished, so that constructor's work is done by the time this
         * runs.
         */
        private final StellarContentPagesInterface api = mRestAdapter.create(StellarContentPagesInterface.class);

        private void getContentPages(ContentPagesReceivedListener listener) {
            api.getContentPages(CoreSdk.getAccessToken(), CoreSdk.getEndpointId(), CoreSdk.getEndpointSecret())
                    .enqueue(listener);
        }
    }

    public static class Model<T> extends StellarModel<T> {

        public static class ContentPage extends StellarData {
            @Expose
            private String name;
            @Expose
            private String url;

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }
        }

        public static class ContentPages extends StellarData {
            /**
             * Starts as an empty list, so a reply without "content_pages" gives an empty list
             * rather than null; an explicit null in the JSON still replaces it.
             */
            @Expose
            @SerializedName("content_pages")
            private List<ContentPage> contentPages = new ArrayList<>();

            public List<ContentPage> getContentPages() {
                return contentPages;
            }
        }
    }
}
