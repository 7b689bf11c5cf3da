/*
 * Fetches, per country, the list of states with their labels and codes from the meta-references
 * API. The static getCountryStates checks SDK initialization and builds a new Controller on every
 * call, keeping it in the static mController. The Controller creates a Retrofit client for the
 * nested interface from the shared mRestAdapter and enqueues the request. The response is parsed
 * into Model.CountryStatesData and delivered asynchronously to the supplied
 * CountryStatesReceivedListener.
 */
package com.prinevel.profile.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;

import app.sdk.Preconditions;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class StellarMetaReferences {

    public static final String ENDPOINT = "api/meta_references";
    /**
     * Replaced on every getCountryStates call, so it holds only the most recent Controller.
     */
    private static Controller mController;

    public static void getCountryStates(String clientId, String clientSecret, CountryStatesReceivedListener listener) {
        Preconditions.requireInitialized();
        mController = new Controller();
        mController.getCountryStates(clientId, clientSecret, listener);
    }

    private interface StellarMetaReferencesInterface {

        /**
         * Resolves to GET api/meta_references/states, sending the client credentials as the
         * client_id and client_secret query parameters.
         */
        @GET(ENDPOINT + "/states")
        Call<Model<Model.CountryStatesData>> getCountryStates(@Query("client_id") String clientId,
                                                           @Query("client_secret") String clientSecret);
    }

    public static final class Model<T> extends StellarModel<T> {

        /**
         * The JSON "states" object is read as a map from string keys to Country entries.
         */
        public class CountryStatesData extends StellarData {
            @Expose
            @SerializedName("states")
            private Map<String, Model<T>.Country> countries;

            public Map<String, Model<T>.Country> getCountries() {
                return countries;
            }

            public void setCountries(Map<String, Model<T>.Country> countries) {
                this.countries = countries;
            }
        }

        /**
         * One country: its "country_name" and a "states" array.
         */
        public class Country {
            @Expose
            @SerializedName("country_name")
            private String countryName;
            @Expose
            private List<Model<T>.States> states;

            public String getCountryName() {
                return countryName;
            }

            public void setCountryName(String countryName) {
                this.countryName = countryName;
            }

            public List<Model<T>.States> getStates() {
                return states;
            }

            public void setStates(List<Model<T>.States> states) {
                this.states = states;
            }
         }

        /**
         * A single state entry with its display label and code.
         */
        public class States {
            @Expose
            private String label;
            @Expose
            private String code;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }
        }
    }

    // Listeners
    public static abstract class CountryStatesReceivedListener extends StellarModule.ListenerModel<Model<Model.CountryStatesData>, Model.CountryStatesData> {}

    /**
     * Creates its Retrofit service in the constructor, so mRestAdapter must already be set up when
     * a Controller is built.
     */
    public static class Controller extends StellarModule.Controller {
        private StellarMetaReferencesInterface mMetaReferencesInterface;

        public Controller() {
            mMetaReferencesInterface = StellarModule.Controller.mRestAdapter.create(StellarMetaReferencesInterface.class);
        }

        private void getCountryStates(String clientId, String clientSecret, CountryStatesReceivedListener listener) {
            Call<Model<Model.CountryStatesData>> apiCall = mMetaReferencesInterface.getCountryStates(clientId, clientSecret);
            // Asynchronous: the call returns immediately, and the listener, passed as the Retrofit
            // callback, receives the result.
            apiCall.enqueue(listener);
        }
    }
}
