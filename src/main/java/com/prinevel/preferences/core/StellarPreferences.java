/*
 * Static entry points for the preferences API. Each checks the SDK is initialized, builds a fresh
 * Controller and passes it the current access token plus the caller's arguments. The Controller
 * turns each call into a Retrofit request under ENDPOINT, built from the rest adapter it inherits,
 * and enqueues it with the caller's listener, so results arrive asynchronously. GET responses are
 * read by Gson into Model, a list of Preference entries, each holding a Domain whose lists carry
 * option values and ListDetails entries.
 */
package com.prinevel.preferences.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;

import app.sdk.Preconditions;
import app.sdk.CoreSdk;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.Call;
import retrofit2.http.HTTP;
import retrofit2.http.Path;

/**
 * Wrapper class for Preferences API
 */
public class StellarPreferences {
    /**
     * Base path of every request below, and also the key passed to removeResponsesFromCache when
     * preferences are refreshed.
     */
    public static final String ENDPOINT = "api/preferences";

    /**
     * Replaced on every public call, so it holds only the controller of the latest request.
     */
    private static Controller mPreferencesController;

    /**
     * Add a preference value to a domain.
     */
    public static void addPreference(String preferenceName, String domain, StellarModule.Listener<StellarSuccessResponse> listener) {
        // The initialization check runs before CoreSdk.getAccessToken is read; the same order is
        // kept in every public method here.
        Preconditions.requireInitialized();

        mPreferencesController = new Controller();
        mPreferencesController.addPreference(CoreSdk.getAccessToken(), preferenceName, domain, listener);
    }
    /**
     * Get all user preferences.
     */
    public static void getPreferences(PreferencesReceivedListener listener) {
        Preconditions.requireInitialized();

        mPreferencesController = new Controller();
        mPreferencesController.getPreferences(CoreSdk.getAccessToken(), listener);
    }

    /**
     * Force a refresh of preferences ignoring any cache
     */
    public static void refreshPreferences(PreferencesReceivedListener listener){
        Preconditions.requireInitialized();

        mPreferencesController = new Controller();
        // Cached responses for ENDPOINT are removed before the GET, so this request cannot be
        // answered from that cache.
        mPreferencesController.removeResponsesFromCache(ENDPOINT);
        mPreferencesController.getPreferences(CoreSdk.getAccessToken(), listener);
    }

    /**
     * Remove a preference value from the domain.
     */
    public static void removePreference(String preferenceName, String domain, StellarModule.Listener<StellarSuccessResponse> listener) {
        Preconditions.requireInitialized();

        mPreferencesController = new Controller();
        mPreferencesController.removePreference(CoreSdk.getAccessToken(), preferenceName, domain, listener);
    }

    /**
     * Update a domain with the specified value.
     */
    public static void updatePreferences(String preferenceName, String domain, StellarModule.Listener<StellarSuccessResponse> listener){
        Preconditions.requireInitialized();

        mPreferencesController = new Controller();
        // Passes the single value as the "domain" field and null for the list; Retrofit omits null
        // form fields, so only "domain" is sent.
        mPreferencesController.updatePreferences(CoreSdk.getAccessToken(), preferenceName, domain, null, listener);
    }

    /**
     * Update a domain with the specified values.
     */
    public static void updatePreferences(String preferenceName, List<String> domain, StellarModule.Listener<StellarSuccessResponse> listener){
        Preconditions.requireInitialized();

        mPreferencesController = new Controller();
        // Here only the list is sent, as repeated "domain[]" fields: ["a", "b"] becomes
        // domain[]=a&domain[]=b, and an empty list sends no domain field at all.
        mPreferencesController.updatePreferences(CoreSdk.getAccessToken(), preferenceName, null, domain, listener);
    }

    /**
     * Controller used to interact with the API via Retrofit
     */
    public static class Controller extends StellarModule.Controller{
        /**
         * The Retrofit proxy is built once per Controller from the inherited mRestAdapter, when
         * the Controller is constructed.
         */
        private StellarPreferencesInterface mStellarPreferencesInterface = mRestAdapter.create(StellarPreferencesInterface.class);

        private interface StellarPreferencesInterface {
            /**
             * Preference name goes in the path, the token as a query parameter and the value as a
             * form field.
             */
            @FormUrlEncoded
            @POST(ENDPOINT + "/{preference_name}/domain")
            Call<StellarSuccessResponse> addPreference(@Path("preference_name") String preferenceName, @Query("access_token") String accessToken, @Field("domain") String domain);

            @GET(ENDPOINT)
            Call<Model> getPreferences(@Query("access_token") String accessToken);

            @FormUrlEncoded
            @HTTP(hasBody = true, method = "DELETE", path = ENDPOINT + "/{preference_name}/domain")
            Call<StellarSuccessResponse> removePreference(@Path("preference_name") String preferenceName, @Query("access_token") String accessToken, @Field("domain") String domain);

            /**
             * Targets the preference itself rather than its /domain subpath, and can carry a
             * single "domain" value, a "domain[]" list or both.
             */
            @FormUrlEncoded
            @PUT(ENDPOINT + "/{preference_name}")
            Call<StellarSuccessResponse> updatePreferences(@Path("preference_name") String preferenceName, @Query("access_token") String accessToken, @Field("domain") String domain, @Field("domain[]") List<String> domainList);
        }

        /**
         * Controller methods take the token first while the interface takes the preference name
         * first; each call enqueues at once and returns without waiting.
         */
        public void addPreference(String accessToken, String preferenceName, String domain, StellarModule.Listener<StellarSuccessResponse> listener){
            mStellarPreferencesInterface.addPreference(preferenceName, accessToken, domain).enqueue(listener);
        }

        public void getPreferences(String accessToken, PreferencesReceivedListener listener){
            mStellarPreferencesInterface.getPreferences(accessToken).enqueue(listener);
        }

        public void removePreference(String accessToken, String preferenceName, String domain, StellarModule.Listener<StellarSuccessResponse> listener){
            mStellarPreferencesInterface.removePreference(preferenceName, accessToken, domain).enqueue(listener);
        }

        public void updatePreferences(String accessToken, String preferenceName, String domain, List<String> domainList, StellarModule.Listener<StellarSuccessResponse> listener){
            mStellarPreferencesInterface.updatePreferences(preferenceName, accessToken, domain, domainList).enqueue(listener);
        }

    }

    /**
     * Callers subclass this to receive a Model whose payload is the list of preferences.
     */
    public static abstract class PreferencesReceivedListener extends StellarModule.ListenerModel<Model, List<Model.Preference>>{}

    /**
     * Data model for a preferences module response
     */
    public class Model extends StellarModel<List<Model.Preference>> {

        /**
         * Single preference model
         */
        public class Preference extends StellarData {

            @Expose
            private String description;
            @Expose
            private Domain domain;
            @Expose
            @SerializedName("is_multi_select")
            private boolean isMultiSelect;
            @Expose
            @SerializedName("is_unbounded")
            private boolean isUnbounded;
            @Expose
            private String label;
            @Expose
            private String name;
            @Expose
            @SerializedName("ui_hint")
            private String uiHint;

            public String getDescription() {
                return description;
            }

            public Domain getDomain() {
                return domain;
            }

            public String getLabel() {
                return label;
            }

            public String getName() {
                return name;
            }

            public String getUiHint() {
                return uiHint;
            }

            public boolean isMultiSelect() {
                return isMultiSelect;
            }

            public boolean isUnbounded() {
                return isUnbounded;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setDomain(Domain domain) {
                this.domain = domain;
            }

            public void setIsMultiSelect(boolean isMultiSelect) {
                this.isMultiSelect = isMultiSelect;
            }

            public void setIsUnbounded(boolean isUnbounded) {
                this.isUnbounded = isUnbounded;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUiHint(String uiHint) {
                this.uiHint = uiHint;
            }
        }

        /**
         * The domain object found inside the preference model
         */
        public class Domain {
            /**
             * Each list starts empty rather than null when a Domain is built in code; the setters
             * replace the list reference.
             */
            @Expose
            private List<String> list = new ArrayList<>();
            @Expose
            private List<String> user = new ArrayList<>();
            @Expose
            private List<String> selected = new ArrayList<>();
            @Expose
            @SerializedName("list_with_details")
            private List<ListDetails> listWithDetails = new ArrayList<>();

            public List<String> getList() {
                return list;
            }

            public List<ListDetails> getListWithDetails() {
                return listWithDetails;
            }

            public List<String> getSelected() {
                return selected;
            }

            public List<String> getUser() {
                return user;
            }

            public void setList(List<String> list) {
                this.list = list;
            }

            public void setListWithDetails(List<ListDetails> listWithDetails) {
                this.listWithDetails = listWithDetails;
            }

            public void setSelected(List<String> selected) {
                this.selected = selected;
            }

            public void setUser(List<String> user) {
                this.user = user;
            }
        }
    }

    /**
     * The listWithDetails object found inside the domain model
     */
    public class ListDetails{
        /**
         * One detailed option: an id, a label and value, plus three image URLs mapped from
         * snake_case keys.
         */
        @Expose
        private int id;
        @Expose
        @SerializedName("image_url")
        private String imageUrl;
        @Expose
        private String label;
        @Expose
        @SerializedName("original_image_url")
        private String originalImageUrl;
        @Expose
        @SerializedName("thumb_image_url")
        private String thumbImageUrl;
        @Expose
        private String value;

        public int getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLabel() {
            return label;
        }

        public String getOriginalImageUrl() {
            return originalImageUrl;
        }

        public String getThumbImageUrl() {
            return thumbImageUrl;
        }

        public String getValue() {
            return value;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImageUrl(String image_url) {
            this.imageUrl = image_url;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setOriginalImageUrl(String original_image_url) {
            this.originalImageUrl = original_image_url;
        }

        public void setThumbImageUrl(String thumb_image_url) {
            this.thumbImageUrl = thumb_image_url;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
