// Stand-in for the loyalty back end (the real server can't be had): the member's own data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static stubserver.Store.str;

/** api/profile (GET, PUT), api/summary, api/activities, api/awards. */
public class MemberEndpoints implements EndpointGroup {

    /** Keys a profile update may not touch. */
    private static final Set<String> FIXED = Set.of("id", "access_token", "loyalty_card_id", "member_since");

    @Override
    public void register(StubServer s) {
        s.get("api/profile", req -> profile(req.store, req.member()));
        s.put("api/profile", this::updateProfile);
        s.get("api/summary", req -> summary(req.store, req.member()));
        s.get("api/activities", this::activities);
        s.get("api/awards", this::awards);
        s.get("api/awards/{award_id}", req -> {
            JsonObject a = req.store.find("awards", req.pathId("award_id"));
            if (a == null || a.get("member_id").getAsInt() != req.member().get("id").getAsInt()) {
                throw ApiError.notFound("award");
            }
            return awardView(req.store, a);
        });
    }

    /**
     * The member's public fields plus member_id and card_id (the card number); thun_tier_2022,
     * current_tier (that tier's name) and next_reward_value follow the points balance;
     * special_dates (an empty object if none) with the next yearly return of an entry's
     * a_event_date as upcoming_special_date and its key as upcoming_specialdate_id.
     */
    static JsonObject profile(Store store, JsonObject m) {
        JsonObject p = Store.publicView(m);
        p.addProperty("member_id", m.get("id").getAsString());
        p.addProperty("card_id", str(m, "loyalty_card_id"));
        JsonObject dates = m.has("special_dates") ? m.getAsJsonObject("special_dates") : new JsonObject();
        p.add("special_dates", dates.deepCopy());
        // the favourite store is an attribute that is always present, empty when none is chosen
        if (!p.has("place_integration_id")) p.addProperty("place_integration_id", "");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        LocalDate upcoming = null;
        for (Map.Entry<String, JsonElement> e : dates.entrySet()) {
            String d = str(e.getValue().getAsJsonObject(), "a_event_date");
            if (d == null || d.length() < 10) continue;
            LocalDate next;
            try {
                next = LocalDate.parse(d.substring(0, 10)).withYear(today.getYear());
            } catch (DateTimeException ex) {
                continue;
            }
            if (next.isBefore(today)) next = next.plusYears(1);
            if (upcoming == null || next.isBefore(upcoming)) {
                upcoming = next;
                p.addProperty("upcoming_special_date", next.toString());
                p.addProperty("upcoming_specialdate_id", e.getKey());
            }
        }
        JsonObject tier = store.tierFor(store.balance(m, store.primaryMetric()));
        if (tier != null) {
            p.add("thun_tier_2022", tier.get("label"));
            p.add("current_tier", tier.get("name"));
            boolean club = str(m, "thun_club_card_status") != null && !"none".equalsIgnoreCase(str(m, "thun_club_card_status"));
            JsonElement next = tier.get(club ? "nextRewardValueTC" : "nextRewardValue");
            if (next != null) p.addProperty("next_reward_value", String.valueOf(next.getAsLong()));
        }
        return p;
    }

    /**
     * Stores every sent field; answers {member_attributes: [{sl_attribute, sl_prev_value, sl_value}]}.
     * special_dates is a JSON object of entries by id, merged into the stored ones, or replacing
     * them all when it holds "_replace": true.
     */
    private Object updateProfile(Request req) {
        JsonObject m = req.member();
        Map<String, String> fields = req.params();
        fields.remove("access_token");
        String sentDates = fields.remove("special_dates");
        for (String k : fields.keySet()) {
            if (FIXED.contains(k) || Store.PRIVATE.contains(k)) throw ApiError.invalid(k + " cannot be changed here");
        }
        String email = fields.get("email");
        if (email != null) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw ApiError.invalid("email is invalid");
            JsonObject other = req.store.memberByLogin(email);
            if (other != null && other != m) throw ApiError.conflict("email has already been taken");
        }
        JsonArray changes = new JsonArray();
        if (sentDates != null) {
            JsonElement sent;
            try {
                sent = JsonParser.parseString(sentDates);
            } catch (JsonParseException e) {
                sent = null;
            }
            if (sent == null || !sent.isJsonObject()) throw ApiError.invalid("special_dates is invalid");
            JsonElement replace = sent.getAsJsonObject().remove("_replace");
            JsonObject prev = m.has("special_dates") ? m.getAsJsonObject("special_dates") : new JsonObject();
            JsonObject dates = replace != null && replace.getAsBoolean() ? new JsonObject() : prev.deepCopy();
            for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject().entrySet()) dates.add(e.getKey(), e.getValue());
            if (!dates.equals(prev)) {
                JsonObject c = new JsonObject();
                c.addProperty("sl_attribute", "special_dates");
                c.add("sl_prev_value", prev.deepCopy());
                c.add("sl_value", dates.deepCopy());
                changes.add(c);
                m.add("special_dates", dates);
            }
        }
        for (Map.Entry<String, String> e : fields.entrySet()) {
            JsonElement prev = m.get(e.getKey());
            String v = e.getValue();
            if (prev != null && !prev.isJsonNull() && prev.isJsonPrimitive() && prev.getAsString().equals(v)) continue;
            JsonObject c = new JsonObject();
            c.addProperty("sl_attribute", e.getKey());
            c.add("sl_prev_value", prev == null ? null : prev.deepCopy());
            c.addProperty("sl_value", v);
            changes.add(c);
            if (prev != null && prev.isJsonPrimitive() && prev.getAsJsonPrimitive().isBoolean()) {
                m.addProperty(e.getKey(), Boolean.parseBoolean(v));
            } else {
                m.addProperty(e.getKey(), v);
            }
        }
        JsonObject o = new JsonObject();
        o.add("member_attributes", changes);
        return o;
    }

    /** member, metrics (balance and totals from the activity history), permissions, tier. */
    static JsonObject summary(Store store, JsonObject m) {
        JsonObject member = new JsonObject();
        member.add("avatar_url", m.get("avatar_url"));
        member.add("first_name", m.get("first_name"));
        member.add("last_name", m.get("last_name"));
        member.addProperty("member_id", m.get("id").getAsString());
        member.addProperty("email_confirmation_required", false);
        member.add("member_since", m.get("member_since"));
        member.addProperty("rank", rank(store, m));

        Instant now = Instant.now();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<JsonObject> history = store.rowsOf("activities", m);
        JsonObject metrics = new JsonObject();
        JsonArray metricNames = new JsonArray();
        for (Map.Entry<String, JsonElement> e : store.section("metrics").entrySet()) {
            String name = e.getKey();
            double life = 0, d30 = 0, m12 = 0, mtd = 0, ytd = 0, day = 0, redeemed = 0;
            for (JsonObject a : history) {
                if (!name.equals(str(a, "metric_name"))) continue;
                double amount = Double.parseDouble(str(a, "metric_amount"));
                if (amount < 0) {
                    redeemed -= amount;
                    continue;
                }
                Instant at = Instant.parse(str(a, "created_at"));
                LocalDate date = at.atZone(ZoneOffset.UTC).toLocalDate();
                life += amount;
                if (at.isAfter(now.minus(30, ChronoUnit.DAYS))) d30 += amount;
                if (at.isAfter(now.minus(365, ChronoUnit.DAYS))) m12 += amount;
                if (date.getYear() == today.getYear()) ytd += amount;
                if (date.getYear() == today.getYear() && date.getMonth() == today.getMonth()) mtd += amount;
                if (date.equals(today)) day += amount;
            }
            JsonObject metric = new JsonObject();
            metric.addProperty("balance", store.balance(m, name));
            metric.add("label", e.getValue().getAsJsonObject().get("label"));
            metric.addProperty("life_time", life);
            metric.addProperty("last_30d", d30);
            metric.addProperty("last_12mo", m12);
            metric.addProperty("mtd", mtd);
            metric.addProperty("ytd", ytd);
            metric.addProperty("today", day);
            metric.addProperty("redeem_total", redeemed);
            metrics.add(name, metric);
            metricNames.add(name);
        }

        String primary = store.primaryMetric();
        JsonObject current = store.tierFor(store.balance(m, primary));
        JsonObject tier = new JsonObject();
        JsonArray tiers = new JsonArray();
        String next = null;
        boolean passed = false;
        for (JsonObject t : store.rows("tiers")) {
            JsonObject row = new JsonObject();
            row.add("label", t.get("label"));
            row.add("name", t.get("name"));
            row.add("description", t.get("description"));
            JsonObject thresholds = new JsonObject();
            thresholds.add(primary, t.get("min"));
            row.add("metric_thresholds", thresholds);
            tiers.add(row);
            if (passed && next == null) next = str(t, "label");
            if (t == current) passed = true;
        }
        if (current != null) {
            JsonObject c = new JsonObject();
            c.add("label", current.get("label"));
            c.add("name", current.get("name"));
            c.addProperty("expiration_date", (today.getYear() + 1) + "-12-31");
            tier.add("current_tier", c);
        }
        tier.addProperty("expressions_exist", false);
        tier.add("metrics", metricNames);
        tier.addProperty("primary_metric_name", primary);
        tier.addProperty("tier_in_progression", next);
        tier.add("tiers", tiers);

        JsonObject permissions = new JsonObject();
        permissions.addProperty("connections", "read");
        permissions.addProperty("members", "read");

        JsonObject o = new JsonObject();
        o.add("member", member);
        o.add("metrics", metrics);
        o.add("permissions", permissions);
        o.add("tier", tier);
        return o;
    }

    /** 1 + the number of members with a higher primary balance. */
    private static int rank(Store store, JsonObject m) {
        String primary = store.primaryMetric();
        long mine = store.balance(m, primary);
        int rank = 1;
        for (JsonObject o : store.rows("members")) if (store.balance(o, primary) > mine) rank++;
        return rank;
    }

    /** Newest first; earned_only keeps positive amounts, metric_name keeps one metric. */
    private Object activities(Request req) {
        JsonObject m = req.member();
        boolean earnedOnly = req.boolParam("earned_only", false);
        String metric = req.param("metric_name");
        List<JsonObject> list = req.store.rowsOf("activities", m).stream()
                .filter(a -> !earnedOnly || Double.parseDouble(str(a, "metric_amount")) > 0)
                .filter(a -> metric == null || metric.isEmpty() || metric.equals(str(a, "metric_name")))
                .sorted(Comparator.comparing((JsonObject a) -> Instant.parse(str(a, "created_at")))
                        .thenComparing(a -> a.get("id").getAsInt()).reversed())
                .collect(Collectors.toList());
        return Page.of(req, list, "activities", 10);
    }

    /** The member's awards, filtered by awardable_type (the award's "type") and status; newest first. */
    private Object awards(Request req) {
        JsonObject m = req.member();
        String type = req.param("awardable_type");
        String status = req.param("status");
        List<JsonObject> list = req.store.rowsOf("awards", m).stream()
                .filter(a -> type == null || type.isEmpty() || type.equals(str(a, "type")))
                .filter(a -> status == null || status.isEmpty() || status.equals(str(a, "status")))
                .sorted(Comparator.comparing((JsonObject a) -> str(a, "awarded_at"), Comparator.nullsFirst(Comparator.naturalOrder())).reversed())
                .map(a -> awardView(req.store, a))
                .collect(Collectors.toList());
        return Page.of(req, list, "awards", 10);
    }

    /** The award with "object" = the row of the "rewards" table named by reward_id (if any). */
    static JsonObject awardView(Store store, JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject reward = a.has("reward_id") ? store.find("rewards", a.get("reward_id").getAsInt()) : null;
        if (reward != null) o.add("object", reward.deepCopy());
        return o;
    }
}
