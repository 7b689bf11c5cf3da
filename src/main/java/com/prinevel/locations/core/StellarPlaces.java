/*
 * Looks up stores through the api/places endpoints: nearby or text searches a page at a time,
 * category-filtered searches, single places by id or integration id, the offers tied to a geofence
 * action, and the category list. Each static method goes through controller(), which checks
 * initialization and makes a fresh Controller, then enqueues a request carrying the member's
 * current access token. The refresh variants first drop the cached responses under api/places, so
 * the next fetch is not answered from the on-disk cache. Replies arrive as Model envelopes, and
 * one of the four listener types unwraps their data.
 */
package com.prinevel.locations.core;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.corekit.models.data.StellarPaginatedListData;
import com.prinevel.offers.core.StellarOffers;

import app.sdk.CoreSdk;
import app.sdk.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Static entry point for places (stores). Nearby lists come sorted by distance from the given
 * point, nearest first, with each place's distance in the answer's unit.
 */
public class StellarPlaces {

    public static final String ENDPOINT = "api/places";

    /**
     * Holds the Controller that controller() made last; the refresh methods read it right after
     * calling controller(), so they use that same new instance.
     */
    private static Controller mController;

    /**
     * Receives the Places page from the envelope's data. It gets failure when the call fails, the
     * reply is not 2xx, or the envelope's success flag is false.
     */
    public static abstract class PlacesReceivedListener extends StellarModule.ListenerModel<Model<Model.Places>, Model.Places> {
    }

    /**
     * Receives a single Place; used by both lookups, by id and by integration id.
     */
    public static abstract class PlaceReceivedListener extends StellarModule.ListenerModel<Model<Model.Place>, Model.Place> {
    }

    public static abstract class PlaceEventsReceivedListener extends StellarModule.ListenerModel<Model<Model.ClientEvents>, Model.ClientEvents> {
    }

    /**
     * Receives the Categories payload of api/places/categories.
     */
    public static abstract class PlaceCategoriesReceivedListener extends StellarModule.ListenerModel<Model<Model.Categories>, Model.Categories> {
    }

    /**
     * Any query the server takes: lat, lon, page, per_page, distance, unit, query, is_open,
     * with_client_events.
     */
    public static void getNearbyPlaces(Map<String, String> params, PlacesReceivedListener listener) {
        // Retrofit's @QueryMap refuses a null map or a null value, so params must be non-null and
        // hold only non-null strings.
        controller().nearby(params, listener);
    }

    public static void refreshNearbyPlaces(Map<String, String> params, PlacesReceivedListener listener) {
        // The prefix is matched against paths under the base URL. With base path /v1/, every
        // cached /v1/api/places path is dropped, including single places, categories and client
        // events.
        controller().removeResponsesFromCache(ENDPOINT);
        mController.nearby(params, listener);
    }

    public static void getNearbyPlaces(int page, double latitude, double longitude, Integer distance, String unit,
                                       PlacesReceivedListener listener) {
        // A null distance or unit is left out of the query string.
        controller().nearby(location(page, latitude, longitude, distance, unit), listener);
    }

    public static void refreshNearbyPlaces(int page, double latitude, double longitude, Integer distance, String unit,
                                           PlacesReceivedListener listener) {
        controller().removeResponsesFromCache(ENDPOINT);
        mController.nearby(location(page, latitude, longitude, distance, unit), listener);
    }

    /**
     * Passes null for distance and unit, so the query holds only page, lat and lon.
     */
    public static void getNearbyPlaces(int page, double latitude, double longitude, PlacesReceivedListener listener) {
        getNearbyPlaces(page, latitude, longitude, null, null, listener);
    }

    public static void refreshNearbyPlaces(int page, double latitude, double longitude, PlacesReceivedListener listener) {
        // Refresh counterpart of the overload above, with no distance or unit.
        refreshNearbyPlaces(page, latitude, longitude, null, null, listener);
    }

    /**
     * Places whose name, label or address contains the text.
     */
    public static void getNearbyPlaces(int page, String query, PlacesReceivedListener listener) {
        // A null query sends only the page number.
        controller().nearby(text(page, query), listener);
    }

    public static void refreshNearbyPlaces(int page, String query, PlacesReceivedListener listener) {
        controller().removeResponsesFromCache(ENDPOINT);
        // Drops the cached place responses, then runs the text search on the same new controller.
        mController.nearby(text(page, query), listener);
    }

    /**
     * First page of the places within distance (in unit; the server's unit when null).
     */
    public static void getNearbyPlaces(double latitude, double longitude, int distance, String unit,
                                       PlacesReceivedListener listener) {
        // The int distance is boxed, so distance is always sent here, and page is fixed at 1.
        getNearbyPlaces(1, latitude, longitude, distance, unit, listener);
    }

    /**
     * Places with any of the type categories and all of the service categories.
     */
    public static void getNearbyPlaces(ArrayList<String> types, ArrayList<String> services, Map<String, String> params,
                                       PlacesReceivedListener listener) {
        // Calls the interface directly rather than nearby, because nearby sends no categories.
        // Each list item becomes its own parameter, so types [cafe, bar] gives
        // types[]=cafe&types[]=bar, and a null list sends none.
        controller().api.getPlaces(CoreSdk.getAccessToken(), params, types, services).enqueue(listener);
    }

    public static void getPlace(int id, PlaceReceivedListener listener) {
        // The id fills the path, for example 42 asks for api/places/42.
        controller().api.getPlace(id, CoreSdk.getAccessToken()).enqueue(listener);
    }

    public static void getPlace(String integrationId, PlaceReceivedListener listener) {
        // Looks the place up by the id it carries as integration_id, sent as a query parameter.
        controller().api.getPlaceByIntegrationId(CoreSdk.getAccessToken(), integrationId).enqueue(listener);
    }

    /**
     * The offers that the place gives on a geofence action (enter, exit, dwell).
     */
    public static void getPlaceEvents(int placeId, String action, PlaceEventsReceivedListener listener) {
        // A null action is left out of the query.
        controller().api.getPlaceEvents(placeId, CoreSdk.getAccessToken(), action).enqueue(listener);
    }

    public static void getPlaceCategories(PlaceCategoriesReceivedListener listener) {
        controller().api.getCategories(CoreSdk.getAccessToken()).enqueue(listener);
    }

    /**
     * Builds the query for a point search; every value is text because the interface takes a
     * String map.
     */
    private static Map<String, String> location(int page, double latitude, double longitude, Integer distance, String unit) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // String.valueOf gives the Double.toString text, so -3.7038 becomes -3.7038 and 0.0001
        // becomes 1.0E-4.
        params.put("lat", String.valueOf(latitude));
        params.put("lon", String.valueOf(longitude));
        // A null value here would make Retrofit reject the query map, so a null distance or unit
        // is skipped.
        if (distance != null) params.put("distance", String.valueOf(distance));
        if (unit != null) params.put("unit", unit);
        return params;
    }

    private static Map<String, String> text(int page, String query) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        if (query != null) params.put("query", query);
        return params;
    }

    /**
     * Checks initialization first, because the Controller's field initializer uses the shared
     * adapter, then replaces mController with a new instance.
     */
    private static Controller controller() {
        Preconditions.requireInitialized();
        mController = new Controller();
        return mController;
    }

    /**
     * Turns parameters into Retrofit calls for the static methods; its nearby helper fixes the
     * category lists to null.
     */
    public static class Controller extends StellarModule.Controller {

        private interface StellarPlacesInterface {
            /**
             * The token, the map entries and both lists all become query parameters on the same
             * GET, and null lists are left out.
             */
            @GET(ENDPOINT)
            Call<Model<Model.Places>> getPlaces(@Query("access_token") String accessToken,
                                                @QueryMap Map<String, String> params,
                                                @Query("types[]") List<String> types,
                                                @Query("services[]") List<String> services);

            @GET(ENDPOINT + "/{id}")
            Call<Model<Model.Place>> getPlace(@Path("id") int id, @Query("access_token") String accessToken);

            @GET(ENDPOINT + "/by_integration_id")
            Call<Model<Model.Place>> getPlaceByIntegrationId(@Query("access_token") String accessToken,
                                                             @Query("integration_id") String integrationId);

            /**
             * Offers tied to one place for a geofence action; replies unwrap to ClientEvents.
             */
            @GET(ENDPOINT + "/{id}/client_events")
            Call<Model<Model.ClientEvents>> getPlaceEvents(@Path("id") int id, @Query("access_token") String accessToken,
                                                           @Query("action") String action);

            @GET(ENDPOINT + "/categories")
            Call<Model<Model.Categories>> getCategories(@Query("access_token") String accessToken);
        }

        /**
         * Created with each Controller from the adapter that StellarModule.Controller.initialize
         * built.
         */
        private final StellarPlacesInterface api = mRestAdapter.create(StellarPlacesInterface.class);

        /**
         * Sends only the token and params; the category lists stay null, so Retrofit omits them.
         */
        private void nearby(Map<String, String> params, PlacesReceivedListener listener) {
            api.getPlaces(CoreSdk.getAccessToken(), params, null, null).enqueue(listener);
        }
    }

    /**
     * One envelope type for all place replies; each listener fixes T to the payload it reads.
     */
    public static class Model<T> extends StellarModel<T> {

        /**
         * A page of places with the search's centre [lat, lon], its radius in metres and the unit
         * of the places' distances.
         */
        public static class Places extends StellarPaginatedListData {
            /**
             * Gson runs the no-argument constructor, so the list stays empty rather than null when
             * the key is missing from the reply.
             */
            @Expose
            private List<Place> places = new ArrayList<>();
            @Expose
            private float radius;
            @Expose
            private String unit;
            @Expose
            private List<Double> centerpoint;
            /**
             * Boxed, so it is null when the reply has no distance.
             */
            @Expose
            private Double distance;

            public List<Place> getPlaces() {
                return places;
            }

            public float getRadius() {
                return radius;
            }

            public String getUnit() {
                return unit;
            }

            public List<Double> getCenterpoint() {
                return centerpoint;
            }

            public Double getDistance() {
                return distance;
            }
        }

        public static class Place extends StellarData {
            @Expose
            private int id;
            @Expose
            private String name;
            @Expose
            private String label;
            @Expose
            private String address;
            @Expose
            private String phone;
            @Expose
            private double latitude;
            @Expose
            private double longitude;
            /**
             * Primitive, so it reads 0.0 when the reply carries no distance, which can't be told
             * apart from a place exactly at the point.
             */
            @Expose
            private double distance;
            @Expose
            @SerializedName("distance_unit")
            private String distanceUnit;
            /**
             * Geofence radius in metres.
             */
            @Expose
            private double radius;
            /**
             * Seconds inside the geofence that count as a dwell.
             */
            @Expose
            private int dwell;
            @Expose
            @SerializedName("operating_hours")
            private String operatingHours;
            @Expose
            @SerializedName("operating_hours_detailed")
            private List<OperatingHoursDetailed> operatingHoursDetailed = new ArrayList<>();
            /**
             * Plain strings; the initializer keeps the list empty when the key is absent.
             */
            @Expose
            @SerializedName("client_event_types")
            private List<String> clientEventTypes = new ArrayList<>();
            @Expose
            private List<Category> categories = new ArrayList<>();
            @Expose
            @SerializedName("integration_id")
            private String integrationId;
            /**
             * Free-form JSON kept as a tree; it starts as an empty object, so a missing key gives
             * an empty object rather than null.
             */
            @Expose
            @SerializedName("extra_info")
            private JsonObject extraInfo = new JsonObject();

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getLabel() {
                return label;
            }

            public String getAddress() {
                return address;
            }

            public String getPhone() {
                return phone;
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public double getDistance() {
                return distance;
            }

            public String getDistanceUnit() {
                return distanceUnit;
            }

            public double getRadius() {
                return radius;
            }

            public int getDwell() {
                return dwell;
            }

            public String getOperatingHours() {
                return operatingHours;
            }

            public List<OperatingHoursDetailed> getOperatingHoursDetailed() {
                return operatingHoursDetailed;
            }

            public List<String> getClientEventTypes() {
                return clientEventTypes;
            }

            public List<Category> getCategories() {
                return categories;
            }

            public String getIntegrationId() {
                return integrationId;
            }

            public JsonObject getExtraInfo() {
                return extraInfo;
            }
        }

        /**
         * One weekday (English name) and its opening spans.
         */
        public static class OperatingHoursDetailed {
            @Expose
            private String day;
            @Expose
            private List<OperatingHours> hours = new ArrayList<>();

            public String getDay() {
                return day;
            }

            public List<OperatingHours> getHours() {
                return hours;
            }
        }

        /**
         * "HH:MM" open and close times.
         */
        public static class OperatingHours {
            @Expose
            private String open;
            @Expose
            private String close;

            public String getOpen() {
                return open;
            }

            public String getClose() {
                return close;
            }
        }

        /**
         * Shared by places and by the categories list.
         */
        public static class Category {
            @Expose
            private String name;
            @Expose
            private String label;
            @Expose
            @SerializedName("image_url")
            private String imageUrl;

            public String getName() {
                return name;
            }

            public String getLabel() {
                return label;
            }

            public String getImageUrl() {
                return imageUrl;
            }
        }

        /**
         * Payload of the categories call: the list under the categories key.
         */
        public static class Categories extends StellarData {
            @Expose
            private List<Category> categories = new ArrayList<>();

            public List<Category> getCategories() {
                return categories;
            }
        }

        /**
         * Wraps one offer, parsed with the offers module's Offer model.
         */
        public static class ClientEvent {
            @Expose
            private StellarOffers.Model.Offer offer;

            public StellarOffers.Model.Offer getOffer() {
                return offer;
            }
        }

        /**
         * The reply lists the events under the key objects.
         */
        public static class ClientEvents extends StellarData {
            @Expose
            private List<ClientEvent> objects = new ArrayList<>();

            public List<ClientEvent> getObjects() {
                return objects;
            }
        }
    }
}
