// Stand-in for the loyalty back end (the real server can't be had): places (stores) and their offer events.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubserver.Store.str;

/**
 * api/places (nearby, sorted by distance from lat/lon), api/places/{id}, api/places/by_integration_id,
 * api/places/{id}/client_events, api/places/categories. Seed: "places" rows (category names in
 * "categories", geofence offers in "client_events": [{action, offer_id}]) and "place_categories".
 */
public class PlacesApi implements EndpointGroup {

    private static final double EARTH_RADIUS_M = 6371000;

    @Override
    public void register(StubServer s) {
        s.get("api/places", this::nearby);
        s.get("api/places/categories", req -> {
            req.member();
            JsonObject o = new JsonObject();
            o.add("categories", req.store.list("place_categories").deepCopy());
            return o;
        });
        s.get("api/places/by_integration_id", req -> {
            req.member();
            String id = req.param("integration_id");
            for (JsonObject p : req.store.rows("places")) {
                if (id != null && !id.isEmpty() && id.equals(str(p, "integration_id"))) return view(req, p, unit(req));
            }
            throw ApiError.notFound("place");
        });
        s.get("api/places/{id}", req -> {
            req.member();
            return view(req, req.store.require("places", req.pathId("id")), unit(req));
        });
        s.get("api/places/{id}/client_events", this::clientEvents);
    }

    /**
     * Filters: distance (in unit, from lat/lon), query (name/label/address), is_open, types[] (any
     * of), services[] (all of). Nearest first when lat/lon are given; paged. Beside the page:
     * unit, centerpoint, distance, and radius (the search radius in metres; without a distance,
     * the farthest place's distance).
     */
    private Object nearby(Request req) {
        req.member();
        String unit = unit(req);
        boolean located = req.has("lat") && req.has("lon");
        Double maxDistance = req.has("distance") ? req.doubleParam("distance", 0) : null;
        String query = req.has("query") ? req.param("query").toLowerCase(Locale.ROOT) : null;
        List<String> types = req.params("types[]");
        List<String> services = req.params("services[]");
        boolean openOnly = req.boolParam("is_open", false);

        List<JsonObject> out = new ArrayList<>();
        double farthestM = 0;
        for (JsonObject p : req.store.rows("places")) {
            JsonObject v = view(req, p, unit);
            if (located && maxDistance != null && v.get("distance").getAsDouble() > maxDistance) continue;
            if (query != null && !(contains(p, "name", query) || contains(p, "label", query) || contains(p, "address", query))) continue;
            List<String> cats = names(p.getAsJsonArray("categories"));
            if (!types.isEmpty() && types.stream().noneMatch(cats::contains)) continue;
            if (!cats.containsAll(services)) continue;
            if (openOnly && !isOpen(p, LocalDateTime.now())) continue;
            out.add(v);
            farthestM = Math.max(farthestM, v.get("distance").getAsDouble() * metresPer(unit));
        }
        if (located) out.sort(Comparator.comparingDouble(v -> v.get("distance").getAsDouble()));

        JsonObject page = Page.of(req, out, "places", 20);
        page.addProperty("unit", unit);
        page.addProperty("radius", maxDistance != null ? maxDistance * metresPer(unit) : farthestM);
        if (maxDistance != null) page.addProperty("distance", maxDistance);
        if (located) {
            JsonArray center = new JsonArray();
            center.add(req.doubleParam("lat", 0));
            center.add(req.doubleParam("lon", 0));
            page.add("centerpoint", center);
        }
        return page;
    }

    /** The offers of the place's client events for the action (enter, exit, dwell; any case). */
    private Object clientEvents(Request req) {
        req.member();
        JsonObject p = req.store.require("places", req.pathId("id"));
        String action = req.require("action");
        JsonArray objects = new JsonArray();
        for (JsonElement e : p.has("client_events") ? p.getAsJsonArray("client_events") : new JsonArray()) {
            JsonObject ce = e.getAsJsonObject();
            if (!action.equalsIgnoreCase(str(ce, "action"))) continue;
            JsonObject offer = req.store.find("offers", ce.get("offer_id").getAsInt());
            if (offer == null) continue;
            JsonObject o = new JsonObject();
            o.add("offer", offer.deepCopy());
            objects.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("objects", objects);
        return o;
    }

    /** The place as the app reads it: categories as objects, client_event_types, distance in unit. */
    static JsonObject view(Request req, JsonObject p, String unit) {
        JsonObject v = p.deepCopy();
        v.remove("client_events");
        JsonArray types = new JsonArray();
        for (JsonElement e : p.has("client_events") ? p.getAsJsonArray("client_events") : new JsonArray()) {
            String a = str(e.getAsJsonObject(), "action");
            if (!types.contains(e.getAsJsonObject().get("action"))) types.add(a);
        }
        v.add("client_event_types", types);
        JsonArray cats = new JsonArray();
        for (String name : names(p.getAsJsonArray("categories"))) {
            for (JsonObject c : req.store.rows("place_categories")) {
                if (name.equals(str(c, "name"))) cats.add(c.deepCopy());
            }
        }
        v.add("categories", cats);
        if (!v.has("extra_info")) v.add("extra_info", new JsonObject());
        double metres = req.has("lat") && req.has("lon")
                ? haversine(req.doubleParam("lat", 0), req.doubleParam("lon", 0),
                        p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble())
                : 0;
        v.addProperty("distance", metres / metresPer(unit));
        v.addProperty("distance_unit", unit);
        return v;
    }

    /** The requested unit (mi, km, ft, m); km when none is given. */
    private static String unit(Request req) {
        String u = req.has("unit") ? req.param("unit").toLowerCase(Locale.ROOT) : "km";
        if (!List.of("mi", "km", "ft", "m").contains(u)) throw ApiError.invalid("unit must be mi, km, ft or m");
        return u;
    }

    private static double metresPer(String unit) {
        switch (unit) {
            case "mi": return 1609.344;
            case "km": return 1000;
            case "ft": return 0.3048;
            default: return 1;
        }
    }

    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Open when a span of today's operating_hours_detailed holds the time. */
    static boolean isOpen(JsonObject p, LocalDateTime now) {
        if (!p.has("operating_hours_detailed")) return false;
        DayOfWeek today = now.getDayOfWeek();
        LocalTime t = now.toLocalTime();
        for (JsonElement d : p.getAsJsonArray("operating_hours_detailed")) {
            JsonObject day = d.getAsJsonObject();
            if (!today.name().equalsIgnoreCase(str(day, "day"))) continue;
            for (JsonElement h : day.getAsJsonArray("hours")) {
                LocalTime open = LocalTime.parse(str(h.getAsJsonObject(), "open"));
                LocalTime close = LocalTime.parse(str(h.getAsJsonObject(), "close"));
                if (!t.isBefore(open) && t.isBefore(close)) return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonObject p, String key, String text) {
        String v = str(p, key);
        return v != null && v.toLowerCase(Locale.ROOT).contains(text);
    }

    private static List<String> names(JsonArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }
}
