// Stand-in for the loyalty back end (the real server can't be had): offers and the member's responses to them.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.str;

/**
 * api/offers (list, one), api/offers/{id}/responses (respond, clip, unclip) and
 * api/offers/responses (list, one, change status). One response per member and offer, kept in
 * "offer_responses"; its processing_status is "pending" or "clipped", and an offer with a clipped
 * response reads back "clipped": true.
 */
public class OffersApi implements EndpointGroup {

    @Override
    public void register(StubServer s) {
        s.get("api/offers", this::list);
        s.get("api/offers/{id}", req -> view(req, req.member(), req.store.require("offers", req.pathId("id"))));
        s.post("api/offers/{id}/responses", this::respond);
        s.get("api/offers/responses", this::responses);
        s.get("api/offers/responses/{id}", req -> responseView(req, own(req, req.member())));
        s.put("api/offers/responses/{id}", req -> {
            JsonObject r = own(req, req.member());
            r.addProperty("processing_status", status(req));
            return responseView(req, r);
        });
    }

    /** Filters: category, respondable (not yet responded to), internal_name; paged. */
    private Object list(Request req) {
        JsonObject m = req.member();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : req.store.rows("offers")) {
            if (req.has("category") && !has(o, "categories", req.param("category"))) continue;
            if (req.has("internal_name") && !req.param("internal_name").equals(str(o, "internal_name"))) continue;
            if (req.boolParam("respondable", false) && response(req.store, m, o) != null) continue;
            out.add(view(req, m, o));
        }
        return Page.of(req, out, "offers", 25);
    }

    /** No processing_status: a plain response (pending). With one: clip or unclip. */
    private Object respond(Request req) {
        JsonObject m = req.member();
        JsonObject o = req.store.require("offers", req.pathId("id"));
        JsonObject r = response(req.store, m, o);
        if (r == null) {
            r = new JsonObject();
            r.addProperty("member_id", m.get("id").getAsInt());
            r.addProperty("offer_id", o.get("id").getAsInt());
            r.addProperty("created_at", Store.now());
            r.addProperty("usage_start_date", Store.now());
            r.add("usage_end_date", o.get("end_date"));
            r.addProperty("processing_status", "pending");
            req.store.insert("offer_responses", r);
        }
        if (req.has("processing_status")) r.addProperty("processing_status", status(req));
        return responseView(req, r);
    }

    /** Filters: processing_status, usable (inside its usage window), category (the offer's); paged. */
    private Object responses(Request req) {
        JsonObject m = req.member();
        List<JsonObject> out = new ArrayList<>();
        Instant now = Instant.now();
        for (JsonObject r : req.store.rowsOf("offer_responses", m)) {
            JsonObject o = req.store.find("offers", r.get("offer_id").getAsInt());
            if (req.has("processing_status") && !req.param("processing_status").equals(str(r, "processing_status"))) continue;
            if (req.has("category") && !has(o, "categories", req.param("category"))) continue;
            if (req.boolParam("usable", false) && str(r, "usage_end_date") != null
                    && Instant.parse(str(r, "usage_end_date")).isBefore(now)) continue;
            out.add(responseView(req, r));
        }
        return Page.of(req, out, "offer_responses", 25);
    }

    private static String status(Request req) {
        String s = req.require("processing_status");
        if (!s.equals("pending") && !s.equals("clipped")) throw ApiError.invalid("processing_status must be pending or clipped");
        return s;
    }

    private static JsonObject own(Request req, JsonObject m) {
        JsonObject r = req.store.find("offer_responses", req.pathId("id"));
        if (r == null || r.get("member_id").getAsInt() != m.get("id").getAsInt()) throw ApiError.notFound("offer response");
        return r;
    }

    private static JsonObject response(Store store, JsonObject m, JsonObject o) {
        for (JsonObject r : store.rowsOf("offer_responses", m)) {
            if (r.get("offer_id").getAsInt() == o.get("id").getAsInt()) return r;
        }
        return null;
    }

    private static boolean has(JsonObject o, String key, String value) {
        if (o == null || !o.has(key)) return false;
        for (JsonElement e : o.getAsJsonArray(key)) if (e.getAsString().equalsIgnoreCase(value)) return true;
        return false;
    }

    /** The offer with this member's "clipped"; categories only when result_with_categories=true. */
    private static JsonObject view(Request req, JsonObject m, JsonObject o) {
        JsonObject v = o.deepCopy();
        JsonObject r = response(req.store, m, o);
        v.addProperty("clipped", r != null && "clipped".equals(str(r, "processing_status")));
        if (!req.boolParam("result_with_categories", false)) v.remove("categories");
        return v;
    }

    private static JsonObject responseView(Request req, JsonObject r) {
        JsonObject v = r.deepCopy();
        v.remove("member_id");
        JsonObject m = req.store.member(r.get("member_id").getAsInt());
        v.add("offer", view(req, m, req.store.find("offers", r.get("offer_id").getAsInt())));
        return v;
    }
}
