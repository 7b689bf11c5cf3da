// Stand-in for the loyalty back end (the real server can't be had): challenges and their responses.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Store.str;

/**
 * api/challenges (list, one by id or internal_name, check-in with the nearest place) and
 * api/challenges/{id}/responses (submit; PUT retries a returned response). A response is stored in
 * "challenge_responses", its points go to the member's balance and history, and a challenge that
 * is not "repeatable" is then no longer respondable for that member.
 */
public class ChallengesApi implements EndpointGroup {

    /** How near (metres) a place must be to count for a check-in. */
    private static final double CHECKIN_RADIUS = 500;

    /** Stands in challenge texts for the member's referral code. */
    private static final String REFERRAL_TOKEN = "stl_token_member_referral_code";

    @Override
    public void register(StubServer s) {
        s.get("api/challenges", this::list);
        s.get("api/challenges/responses", this::responses);
        s.get("api/challenges/{key}", this::one);
        s.post("api/challenges/{id}/responses", this::submit);
        s.put("api/challenges/{id}/responses/{response_id}", this::retry);
    }

    /** Filters: respondable, category, response_type; sorted by sort/dir; paged. */
    private Object list(Request req) {
        JsonObject m = req.member();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : req.store.rows("challenges")) {
            JsonObject v = view(req.store, m, c);
            if (req.boolParam("respondable", false) && !v.get("respondable").getAsBoolean()) continue;
            if (req.has("category") && !inCategory(c, req.param("category"))) continue;
            if (req.has("response_type") && !req.param("response_type").equals(str(c, "response_type"))) continue;
            out.add(v);
        }
        String sort = sortKey(req, out, "id");
        Comparator<JsonObject> by = Comparator.comparing(o -> o.has(sort) && !o.get(sort).isJsonNull() ? o.get(sort).getAsString() : "");
        if (sort.equals("id") || sort.equals("metric_amount")) by = Comparator.comparingDouble(o -> o.get(sort).getAsDouble());
        out.sort("desc".equalsIgnoreCase(req.param("dir")) ? by.reversed() : by);
        return Page.of(req, out, "challenges", 10);
    }

    /** The member's responses with their challenge; filter category; sort/dir (default created_at desc); paged. */
    private Object responses(Request req) {
        JsonObject m = req.member();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : req.store.rowsOf("challenge_responses", m)) {
            JsonObject c = req.store.find("challenges", r.get("challenge_id").getAsInt());
            if (req.has("category") && !inCategory(c, req.param("category"))) continue;
            JsonObject v = r.deepCopy();
            v.remove("answer");
            v.add("challenge", view(req.store, m, c));
            out.add(v);
        }
        String sort = sortKey(req, out, "created_at");
        Comparator<JsonObject> by = Comparator.comparing(o -> o.has(sort) && !o.get(sort).isJsonNull() ? o.get(sort).getAsString() : "");
        out.sort("asc".equalsIgnoreCase(req.param("dir")) ? by : by.reversed());
        return Page.of(req, out, "responses", 10);
    }

    /** By id or internal_name; with location={"lat","lon"}, response_setting.nearest is the nearest place or null. */
    private Object one(Request req) {
        JsonObject m = req.member();
        JsonObject c = find(req.store, req.pathVar("key"));
        JsonObject v = view(req.store, m, c);
        if (req.has("location")) {
            JsonObject loc = JsonParser.parseString(req.param("location")).getAsJsonObject();
            JsonObject nearest = null;
            double best = CHECKIN_RADIUS;
            for (JsonObject p : req.store.rows("places")) {
                double d = distance(loc.get("lat").getAsDouble(), loc.get("lon").getAsDouble(),
                        p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
                if (d <= best) {
                    best = d;
                    nearest = p;
                }
            }
            JsonObject place = nearest == null ? null : PlacesApi.view(req, nearest, "km");
            if (place != null) place.addProperty("distance", best / 1000);
            v.getAsJsonObject("response_setting").add("nearest", place);
        }
        return v;
    }

    /** Form fields, a multipart attachment or a JSON body {"answer": ...}. */
    private Object submit(Request req) {
        JsonObject m = req.member();
        JsonObject c = find(req.store, req.pathVar("id"));
        if (!respondable(req.store, m, c)) throw ApiError.conflict("You have already completed this challenge");
        JsonObject answer = answer(req, c);
        JsonObject r = respond(req.store, m, c, answer);
        if (answer.has("profile")) {
            for (Map.Entry<String, JsonElement> e : answer.getAsJsonObject("profile").entrySet()) m.add(e.getKey(), e.getValue());
        }
        if ("member_preference".equals(str(c.getAsJsonObject("response_setting"), "subtype"))) {
            // {"<preference>": ["a", "b"] | "a, b"} becomes the member's selection.
            if (!m.has("preferences")) m.add("preferences", new JsonObject());
            for (Map.Entry<String, JsonElement> e : answer.entrySet()) {
                JsonArray selected = new JsonArray();
                if (e.getValue().isJsonArray()) selected = e.getValue().getAsJsonArray();
                else for (String v : e.getValue().getAsString().split(",\\s*")) selected.add(v);
                JsonObject prefs = m.getAsJsonObject("preferences");
                if (!prefs.has(e.getKey())) prefs.add(e.getKey(), new JsonObject());
                prefs.getAsJsonObject(e.getKey()).add("selected", selected);
                if (!prefs.getAsJsonObject(e.getKey()).has("user")) prefs.getAsJsonObject(e.getKey()).add("user", new JsonArray());
            }
        }
        return responseView(req.store, m, c, r);
    }

    /** Stores the member's answer to the challenge, approved and paid. */
    static JsonObject respond(Store store, JsonObject m, JsonObject c, JsonObject answer) {
        JsonObject r = new JsonObject();
        r.addProperty("member_id", m.get("id").getAsInt());
        r.addProperty("challenge_id", c.get("id").getAsInt());
        r.addProperty("created_at", Store.now());
        r.add("answer", answer);
        store.insert("challenge_responses", r);
        approve(store, m, c, r);
        return r;
    }

    /** Only a "returned" response may be sent again; it is then approved like a new one. */
    private Object retry(Request req) {
        JsonObject m = req.member();
        JsonObject c = find(req.store, req.pathVar("id"));
        JsonObject r = req.store.find("challenge_responses", req.pathId("response_id"));
        if (r == null || r.get("member_id").getAsInt() != m.get("id").getAsInt()
                || r.get("challenge_id").getAsInt() != c.get("id").getAsInt()) throw ApiError.notFound("response");
        if (!"returned".equals(str(r, "status")) || !respondable(req.store, m, c)) {
            throw ApiError.conflict("This response cannot be sent again");
        }
        r.add("answer", answer(req, c));
        approve(req.store, m, c, r);
        JsonObject out = new JsonObject();
        out.addProperty("response_message", str(r, "response_message"));
        return out;
    }

    /** Marks the response approved and pays the challenge's points (or a random prize's) and its secondary reward. */
    private static void approve(Store store, JsonObject m, JsonObject c, JsonObject r) {
        r.addProperty("status", "approved");
        r.addProperty("updated_at", Store.now());
        long amount = c.get("metric_amount").getAsLong();
        String metric = str(c, "metric_name");
        if (c.has("challenge_prizes") && c.getAsJsonArray("challenge_prizes").size() > 0) {
            JsonArray prizes = c.getAsJsonArray("challenge_prizes");
            JsonObject prize = prizes.get((int) (Math.random() * prizes.size())).getAsJsonObject();
            r.add("challenge_prize_id", prize.get("id"));
            r.addProperty("response_message", "You won " + str(prize, "label"));
            if ("Metric Prize".equalsIgnoreCase(str(prize, "prize_type"))) {
                amount = Long.parseLong(str(prize, "prize").split(" ")[0]);
            }
        } else {
            r.addProperty("response_message", amount > 0 ? "You earned " + amount + " " + metric : "Thank you!");
        }
        r.addProperty("metric_amount", amount);
        r.addProperty("metric_name", metric);
        if (amount != 0) {
            store.addActivity(m, metric, amount, str(c, "heading"), "challenge", "Challenge", null, c.get("id").getAsInt());
        }
        if (c.has("secondary_reward")) {
            JsonObject reward = c.getAsJsonObject("secondary_reward");
            if (reward.has("amount")) store.addActivity(m, str(reward.getAsJsonObject("metric"), "name"),
                    reward.get("amount").getAsLong(), str(c, "heading"), "challenge", "Challenge", null, c.get("id").getAsInt());
            r.add("secondary_reward", reward.deepCopy());
        }
    }

    private static JsonObject answer(Request req, JsonObject c) {
        JsonObject json = req.json();
        if (json != null && json.has("answer") && json.get("answer").isJsonObject()) {
            JsonObject a = json.getAsJsonObject("answer");
            if ("multi_question".equals(str(c, "response_type")) && (!a.has("items") || a.getAsJsonArray("items").size() == 0)) {
                throw ApiError.invalid("Please answer the questions");
            }
            return a;
        }
        JsonObject a = new JsonObject();
        for (Map.Entry<String, String> e : req.params().entrySet()) {
            String k = e.getKey();
            if (!k.startsWith("answer[")) continue;
            // answer[profile][birthdate] -> {"profile": {"birthdate": ...}}
            String[] keys = k.substring(7, k.length() - 1).split("\\]\\[");
            JsonObject at = a;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!at.has(keys[i])) at.add(keys[i], new JsonObject());
                at = at.getAsJsonObject(keys[i]);
            }
            at.addProperty(keys[keys.length - 1], e.getValue());
        }
        Request.Part file = req.file("answer[attachment]");
        if (file != null) a.addProperty("attachment", file.filename + " (" + file.bytes.length + " bytes)");
        String type = str(c, "response_type");
        if (("photo".equals(type) || "update_avatar".equals(type)) && file == null) throw ApiError.invalid("A photo is required");
        if ("check_in".equals(type) && !a.has("location_id")) throw ApiError.invalid("No store was found near you");
        return a;
    }

    /** The sort parameter when some row has that field, else def. */
    private static String sortKey(Request req, List<JsonObject> rows, String def) {
        String sort = req.param("sort");
        return sort != null && rows.stream().anyMatch(o -> o.has(sort)) ? sort : def;
    }

    static JsonObject find(Store store, String key) {
        for (JsonObject c : store.rows("challenges")) {
            if (key.equals(c.get("id").getAsString()) || key.equals(str(c, "internal_name"))) return c;
        }
        throw ApiError.notFound("challenge");
    }

    private static boolean inCategory(JsonObject c, String category) {
        for (JsonElement e : c.getAsJsonArray("categories")) if (e.getAsString().equalsIgnoreCase(category)) return true;
        return false;
    }

    static boolean respondable(Store store, JsonObject m, JsonObject c) {
        if (c.has("repeatable") && c.get("repeatable").getAsBoolean()) return true;
        for (JsonObject r : store.rowsOf("challenge_responses", m)) {
            if (r.get("challenge_id").getAsInt() == c.get("id").getAsInt() && !"returned".equals(str(r, "status"))) return false;
        }
        return true;
    }

    /**
     * The challenge as the app reads it, with this member's "respondable" and, in place of the
     * token, their first referral code marked with the token's name.
     */
    static JsonObject view(Store store, JsonObject m, JsonObject c) {
        JsonArray codes = m.has("referral_codes") ? m.getAsJsonArray("referral_codes") : new JsonArray();
        String code = "<span class='" + REFERRAL_TOKEN + "'>" + (codes.size() > 0 ? codes.get(0).getAsString() : "") + "</span>";
        JsonObject v = JsonParser.parseString(c.toString().replace(REFERRAL_TOKEN, code)).getAsJsonObject();
        v.addProperty("respondable", respondable(store, m, c));
        if (!v.has("response_setting")) v.add("response_setting", new JsonObject());
        return v;
    }

    private static JsonObject responseView(Store store, JsonObject m, JsonObject c, JsonObject r) {
        JsonObject out = new JsonObject();
        out.addProperty("challenge_respondable", respondable(store, m, c));
        if (r.has("challenge_prize_id")) out.add("challenge_prize_id", r.get("challenge_prize_id"));
        out.addProperty("response_message", str(r, "response_message"));
        if (r.has("secondary_reward")) out.add("secondary_reward", r.get("secondary_reward"));
        JsonObject cr = new JsonObject();
        cr.add("id", r.get("id"));
        cr.add("approval_status", r.get("status"));
        out.add("challenge_response", cr);
        return out;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
