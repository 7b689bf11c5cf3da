// Stand-in for the loyalty back end (the real server can't be had): program info and app plumbing.
package stubserver;

import com.google.gson.JsonObject;

/** api/info, api/upgrade_check, api/meta_references/states, api/devices, api/tracking/*. */
public class InfoEndpoints implements EndpointGroup {

    @Override
    public void register(StubServer s) {
        s.get("api/info", this::info);
        s.get("api/upgrade_check", this::upgradeCheck);
        s.get("api/meta_references/states", req -> {
            req.requireClient();
            JsonObject o = new JsonObject();
            o.add("states", req.store.section("countries").deepCopy());
            return o;
        });
        s.post("api/devices", this::registerDevice);
        s.post("api/tracking/usage", req -> track(req, "usage_events", new JsonObject()));
        s.post("api/tracking/messages", req -> {
            JsonObject e = new JsonObject();
            e.addProperty("channel", req.intParam("channel", 0));
            e.addProperty("message_id", req.require("message_id"));
            return track(req, "message_events", e);
        });
    }

    /** The "info" section plus the "tiers" table; an access token or the client pair is required. */
    private Object info(Request req) {
        if (req.has("access_token")) req.member();
        else req.requireClient();
        JsonObject o = req.store.section("info").deepCopy();
        o.add("tiers", req.store.list("tiers").deepCopy());
        return o;
    }

    /** Compares version with the seed's "upgrade" section (minimum_version, latest_version). */
    private Object upgradeCheck(Request req) {
        req.requireClient();
        int version = req.intParam("version", -1);
        if (version < 0) throw ApiError.invalid("version is required");
        JsonObject u = req.store.section("upgrade");
        String action = version < u.get("minimum_version").getAsInt() ? "required_upgrade"
                : version < u.get("latest_version").getAsInt() ? "suggested_upgrade" : "none";
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        if (!action.equals("none")) {
            o.add("title", u.get("title"));
            o.add("message", u.get("message"));
        }
        o.add("download_link_android", u.get("download_link_android"));
        return o;
    }

    /** One row per gcm_id: registering it again moves it to the calling member. */
    private Object registerDevice(Request req) {
        JsonObject m = req.member();
        String gcmId = req.require("gcm_id");
        JsonObject device = null;
        for (JsonObject d : req.store.rows("devices")) {
            if (gcmId.equals(Store.str(d, "gcm_id"))) device = d;
        }
        if (device == null) {
            device = new JsonObject();
            device.addProperty("gcm_id", gcmId);
            req.store.insert("devices", device);
        }
        device.add("member_id", m.get("id"));
        device.addProperty("device_type", req.param("device_type"));
        JsonObject o = new JsonObject();
        o.add("id", device.get("id"));
        return o;
    }

    private Object track(Request req, String table, JsonObject event) {
        event.add("member_id", req.member().get("id"));
        event.addProperty("at", Store.now());
        req.store.insert(table, event);
        return null;
    }
}
