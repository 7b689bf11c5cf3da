// Stand-in for the loyalty back end (the real server can't be had): rewards, their categories and redemptions.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import static stubserver.Store.str;

/**
 * api/rewards (list, one, categories), api/rewards/{id}/responses (redeem) and
 * api/rewards/responses (the member's redemptions). Redeeming takes the reward's metric_amount
 * from the member's balance (refused when it is too low) and stores a redemption with a code.
 */
public class RewardsApi implements EndpointGroup {

    @Override
    public void register(StubServer s) {
        s.get("api/rewards", this::list);
        s.get("api/rewards/categories", req -> {
            req.member();
            JsonObject out = new JsonObject();
            out.add("categories", req.store.list("reward_categories").deepCopy());
            return out;
        });
        s.get("api/rewards/{id}", req -> {
            req.member();
            return view(req, req.store.require("rewards", req.pathId("id")));
        });
        s.post("api/rewards/{id}/responses", this::redeem);
        s.get("api/rewards/responses", this::redemptions);
        s.get("api/rewards/responses/{id}", req -> {
            JsonObject r = req.store.find("redemptions", req.pathId("id"));
            if (r == null || r.get("member_id").getAsInt() != req.member().get("id").getAsInt()) throw ApiError.notFound("redemption");
            return redemptionView(req, r);
        });
    }

    /**
     * Filters: category ("all" = any), respondable (inside its dates), show_unranked=false,
     * rank_count (the ranked rewards of the member's own tier's rewardRank and the rank_count - 1
     * ranks below it); sort_by/sort_dir; paged.
     */
    private Object list(Request req) {
        JsonObject m = req.member();
        String category = req.param("category");
        int rankCount = req.intParam("rank_count", 0);
        JsonObject tier = req.store.tierFor(req.store.balance(m, req.store.primaryMetric()));
        int ownRank = tier == null ? 0 : tier.get("rewardRank").getAsInt();
        List<JsonObject> out = new ArrayList<>();
        Instant now = Instant.now();
        for (JsonObject r : req.store.rows("rewards")) {
            if (category != null && !category.equalsIgnoreCase("all") && !inCategory(r, category)) continue;
            if (req.boolParam("respondable", false) && (Instant.parse(str(r, "start_date")).isAfter(now)
                    || Instant.parse(str(r, "end_date")).isBefore(now))) continue;
            if (!req.boolParam("show_unranked", true) && !r.has("rank")) continue;
            if (rankCount > 0 && (!r.has("rank") || r.get("rank").getAsInt() > ownRank
                    || r.get("rank").getAsInt() <= ownRank - rankCount)) continue;
            out.add(view(req, r));
        }
        String sort = req.has("sort_by") ? req.param("sort_by") : "id";
        Comparator<JsonObject> by = Comparator.comparing(o -> o.has(sort) ? o.get(sort).getAsString() : "");
        if (sort.equals("id") || sort.equals("rank") || sort.equals("metric_amount")) {
            by = Comparator.comparingDouble(o -> o.has(sort) ? o.get(sort).getAsDouble() : Double.MAX_VALUE);
        }
        out.sort("desc".equalsIgnoreCase(req.param("sort_dir")) ? by.reversed() : by);
        return Page.of(req, out, "rewards", 10);
    }

    private Object redeem(Request req) {
        JsonObject m = req.member();
        JsonObject reward = req.store.require("rewards", req.pathId("id"));
        String metric = str(reward, "metric_name");
        long cost = reward.get("metric_amount").getAsLong();
        if (req.store.balance(m, metric) < cost) {
            throw ApiError.invalid("You do not have enough " + str(reward, "metric_display_name") + " for this reward");
        }
        JsonObject r = new JsonObject();
        r.addProperty("member_id", m.get("id").getAsInt());
        r.add("reward_id", reward.get("id"));
        r.addProperty("status", "completed");
        r.addProperty("metric_amount", cost);
        r.add("metric_display_name", reward.get("metric_display_name"));
        r.add("thumb_image_url", reward.get("thumb_image_url"));
        r.addProperty("created_at", Store.now());
        r.add("usage_end_date", reward.get("end_date"));
        String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        JsonObject certificate = new JsonObject();
        certificate.addProperty("code", code);
        certificate.addProperty("display_text", "Show this code in store: " + code);
        r.add("certificate", certificate);
        req.store.insert("redemptions", r);
        if (cost != 0) req.store.addActivity(m, metric, -cost, str(reward, "heading"), "redemption", "Reward", null, reward.get("id").getAsInt());
        JsonObject id = new JsonObject();
        id.add("id", r.get("id"));
        JsonObject out = new JsonObject();
        out.add("reward_response", id);
        return out;
    }

    /** Filters: category (the reward's), status; newest first; paged. */
    private Object redemptions(Request req) {
        JsonObject m = req.member();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : req.store.rowsOf("redemptions", m)) {
            JsonObject reward = req.store.find("rewards", r.get("reward_id").getAsInt());
            if (req.has("category") && !inCategory(reward, req.param("category"))) continue;
            if (req.has("status") && !req.param("status").equals(str(r, "status"))) continue;
            out.add(0, redemptionView(req, r));
        }
        return Page.of(req, out, "responses", 10);
    }

    private static boolean inCategory(JsonObject r, String category) {
        for (JsonElement e : r.getAsJsonArray("categories")) if (e.getAsString().equalsIgnoreCase(category)) return true;
        return false;
    }

    /** Categories only when result_with_categories=true. */
    private static JsonObject view(Request req, JsonObject r) {
        JsonObject v = r.deepCopy();
        if (!req.boolParam("result_with_categories", false)) v.remove("categories");
        return v;
    }

    private static JsonObject redemptionView(Request req, JsonObject r) {
        JsonObject v = r.deepCopy();
        v.remove("member_id");
        v.add("reward", req.store.find("rewards", r.get("reward_id").getAsInt()).deepCopy());
        return v;
    }
}
