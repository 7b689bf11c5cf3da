// Stand-in for the loyalty back end (the real server can't be had): preferences, notifications, referral codes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static stubserver.Store.str;

/**
 * api/preferences (the "preferences" table defines them; a member's choices live in the member's
 * "preferences" map: {name: {"selected": [...], "user": [...]}}), api/notifications (rows with
 * member_id and message_id), api/referral_codes (the member's "referral_codes" list).
 */
public class EngagementEndpoints implements EndpointGroup {

    @Override
    public void register(StubServer s) {
        s.get("api/preferences", this::preferences);
        s.post("api/preferences/{preference_name}/domain", this::addPreference);
        s.delete("api/preferences/{preference_name}/domain", this::removePreference);
        s.put("api/preferences/{preference_name}", this::updatePreference);

        s.get("api/notifications", this::notifications);
        s.post("api/notifications/{id}/track", req -> {
            JsonObject n = notification(req);
            String action = req.require("action");
            if (!n.has("actions")) n.add("actions", new JsonArray());
            n.getAsJsonArray("actions").add(action);
            if (action.equals("opened")) n.addProperty("read", true);
            return null;
        });
        s.post("api/notifications/{id}/dismiss", req -> {
            notification(req).addProperty("dismissed", true);
            return null;
        });

        s.get("api/referral_codes", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement c : codes(req.member())) {
                JsonObject o = new JsonObject();
                o.add("code", c);
                out.add(o);
            }
            return out;
        });
        s.get("api/referral_codes/suggestions", this::suggestions);
        s.post("api/referral_codes", this::saveCode);
    }

    // ---- preferences ----

    private Object preferences(Request req) {
        JsonObject m = req.member();
        JsonArray out = new JsonArray();
        for (JsonObject p : req.store.rows("preferences")) {
            JsonObject o = p.deepCopy();
            JsonObject domain = o.has("domain") ? o.getAsJsonObject("domain") : new JsonObject();
            JsonObject mine = choice(m, str(p, "name"));
            domain.add("selected", mine.get("selected").deepCopy());
            domain.add("user", mine.get("user").deepCopy());
            o.add("domain", domain);
            out.add(o);
        }
        return out;
    }

    private Object addPreference(Request req) {
        JsonObject m = req.member();
        JsonObject def = definition(req);
        String value = req.require("domain");
        JsonObject mine = choice(m, str(def, "name"));
        if (contains(mine.getAsJsonArray("selected"), value)) throw ApiError.conflict(value + " is already selected");
        checkAllowed(def, mine, value);
        if (!contains(list(def), value)) mine.getAsJsonArray("user").add(value);
        if (!bool(def, "is_multi_select")) mine.add("selected", new JsonArray());
        mine.getAsJsonArray("selected").add(value);
        return null;
    }

    private Object removePreference(Request req) {
        JsonObject m = req.member();
        JsonObject def = definition(req);
        String value = req.require("domain");
        JsonObject mine = choice(m, str(def, "name"));
        boolean removed = remove(mine.getAsJsonArray("selected"), value) | remove(mine.getAsJsonArray("user"), value);
        if (!removed) throw ApiError.notFound(value);
        return null;
    }

    /** Replaces the selection with domain (one value) or domain[] (many). */
    private Object updatePreference(Request req) {
        JsonObject m = req.member();
        JsonObject def = definition(req);
        List<String> values = new ArrayList<>(req.params("domain[]"));
        if (req.has("domain")) values.add(req.param("domain"));
        if (values.size() > 1 && !bool(def, "is_multi_select")) throw ApiError.invalid(str(def, "name") + " takes one value");
        JsonObject mine = choice(m, str(def, "name"));
        JsonArray selected = new JsonArray();
        for (String v : values) {
            checkAllowed(def, mine, v);
            if (!contains(list(def), v) && !contains(mine.getAsJsonArray("user"), v)) mine.getAsJsonArray("user").add(v);
            if (!contains(selected, v)) selected.add(v);
        }
        mine.add("selected", selected);
        return null;
    }

    private static JsonObject definition(Request req) {
        String name = req.pathVar("preference_name");
        for (JsonObject p : req.store.rows("preferences")) if (name.equals(str(p, "name"))) return p;
        throw ApiError.notFound("preference " + name);
    }

    /** The member's choice for a preference, created empty on first use. */
    private static JsonObject choice(JsonObject m, String name) {
        if (!m.has("preferences")) m.add("preferences", new JsonObject());
        JsonObject all = m.getAsJsonObject("preferences");
        if (!all.has(name)) {
            JsonObject c = new JsonObject();
            c.add("selected", new JsonArray());
            c.add("user", new JsonArray());
            all.add(name, c);
        }
        return all.getAsJsonObject(name);
    }

    /** A value must be in the domain's list (or the member's own values) unless the preference is unbounded. */
    private static void checkAllowed(JsonObject def, JsonObject mine, String value) {
        if (!bool(def, "is_unbounded") && !contains(list(def), value) && !contains(mine.getAsJsonArray("user"), value)) {
            throw ApiError.invalid(value + " is not a value of " + str(def, "name"));
        }
    }

    private static JsonArray list(JsonObject def) {
        JsonObject d = def.getAsJsonObject("domain");
        return d != null && d.has("list") ? d.getAsJsonArray("list") : new JsonArray();
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    private static boolean remove(JsonArray a, String v) {
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsString().equals(v)) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    // ---- notifications ----

    /** The member's notifications that are not dismissed, newest first, page by page. */
    private Object notifications(Request req) {
        JsonObject m = req.member();
        List<JsonObject> list = req.store.rowsOf("notifications", m).stream()
                .filter(n -> !bool(n, "dismissed"))
                .sorted(Comparator.comparing((JsonObject n) -> str(n, "sent_date")).reversed())
                .collect(Collectors.toList());
        return Page.of(req, list, "notifications", 10);
    }

    private static JsonObject notification(Request req) {
        JsonObject m = req.member();
        int id = req.pathId("id");
        for (JsonObject n : req.store.rowsOf("notifications", m)) {
            if (n.get("message_id").getAsInt() == id && !bool(n, "dismissed")) return n;
        }
        throw ApiError.notFound("notification");
    }

    // ---- referral codes ----

    private static JsonArray codes(JsonObject m) {
        if (!m.has("referral_codes")) m.add("referral_codes", new JsonArray());
        return m.getAsJsonArray("referral_codes");
    }

    private static boolean codeTaken(Store store, String code) {
        for (JsonObject o : store.rows("members")) {
            for (JsonElement c : codes(o)) if (c.getAsString().equalsIgnoreCase(code)) return true;
        }
        return false;
    }

    /** Up to three free codes made from the member's name. */
    private Object suggestions(Request req) {
        JsonObject m = req.member();
        String first = str(m, "first_name") == null ? "" : str(m, "first_name");
        String last = str(m, "last_name") == null ? "" : str(m, "last_name");
        String base = (first + last).replaceAll("[^A-Za-z0-9]", "").toUpperCase();
        if (base.isEmpty()) base = "THUN";
        JsonArray out = new JsonArray();
        for (int n = 0; out.size() < 3; n++) {
            String code = n == 0 ? base : base + (n * 7 + m.get("id").getAsInt());
            if (!codeTaken(req.store, code)) out.add(code);
        }
        return out;
    }

    private Object saveCode(Request req) {
        JsonObject m = req.member();
        String code = req.require("code");
        if (!code.matches("[A-Za-z0-9]{4,20}")) throw ApiError.invalid("code must be 4 to 20 letters or digits");
        if (codeTaken(req.store, code)) throw ApiError.conflict("code has already been taken");
        codes(m).add(code);
        return null;
    }
}
