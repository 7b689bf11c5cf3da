// Stand-in for the loyalty back end (the real server can't be had): the in-memory state.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The seed file (stubs/server/data.json) as one mutable JsonObject, plus tokens.
 * Top-level arrays are tables ("members", "activities", "challenges" ...); rows that belong to a
 * member carry "member_id". Members are JsonObjects: profile fields by their wire names, plus the
 * private keys in PRIVATE (password, social ids, balances) that publicView leaves out.
 */
public class Store {

    public static final long EXPIRES_IN = 7200;

    /** Member keys never sent to the app. */
    public static final Set<String> PRIVATE = Set.of("password", "social", "balances",
            "reset_password_token", "identify_token", "preferences", "referral_codes");

    /** An issued token pair. */
    public static class Token {
        public final int memberId;
        public final String accessToken;
        public final String refreshToken;
        public long createdAt;
        /** Issued through a social sign-in (assertion grant); kept across refreshes. */
        public boolean thirdParty;
        boolean revoked;

        Token(int memberId) {
            this.memberId = memberId;
            this.accessToken = UUID.randomUUID().toString().replace("-", "");
            this.refreshToken = UUID.randomUUID().toString().replace("-", "");
            this.createdAt = Instant.now().getEpochSecond();
        }
    }

    public final JsonObject data;
    private final Map<String, Token> byAccess = new HashMap<>();
    private final Map<String, Token> byRefresh = new HashMap<>();
    private int lastId;

    public Store(JsonObject data) {
        this.data = data;
        lastId = maxId(data);
    }

    public static Store load(Path file) {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    // ---- tables ----

    /** The top-level array `key` (created empty if the seed has none). */
    public JsonArray list(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    /** The top-level object `key` (created empty if the seed has none). */
    public JsonObject section(String key) {
        if (!data.has(key)) data.add(key, new JsonObject());
        return data.getAsJsonObject(key);
    }

    /** Rows of table `key` as objects (a copy of the list; the objects are the stored ones). */
    public List<JsonObject> rows(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** The row of table `key` whose "id" is id, or null. */
    public JsonObject find(String key, int id) {
        for (JsonObject o : rows(key)) {
            if (o.has("id") && o.get("id").getAsInt() == id) return o;
        }
        return null;
    }

    /** Like find, else 404 code 4004. */
    public JsonObject require(String key, int id) {
        JsonObject o = find(key, id);
        if (o == null) throw ApiError.notFound(key.replaceAll("s$", ""));
        return o;
    }

    /** Rows of table `key` whose "member_id" is the member's id. */
    public List<JsonObject> rowsOf(String key, JsonObject member) {
        int id = member.get("id").getAsInt();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows(key)) {
            if (o.has("member_id") && o.get("member_id").getAsInt() == id) out.add(o);
        }
        return out;
    }

    /** Gives row a fresh "id" (unless it has one) and appends it to table `key`. */
    public JsonObject insert(String key, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", nextId());
        list(key).add(row);
        return row;
    }

    public int nextId() { return ++lastId; }

    /** Now as the wire's date text (ISO 8601 UTC, what Gson's Date adapter reads). */
    public static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    // ---- clients ----

    /** True when the pair is one of the seed's "clients". */
    public boolean isClient(String id, String secret) {
        if (id == null || secret == null) return false;
        for (JsonObject c : rows("clients")) {
            if (id.equals(str(c, "client_id")) && secret.equals(str(c, "client_secret"))) return true;
        }
        return false;
    }

    // ---- members ----

    public JsonObject member(int id) { return find("members", id); }

    /** The member whose email (any case), loyalty_card_id, username or mobile_phone is `login`; null if none. */
    public JsonObject memberByLogin(String login) {
        if (login == null || login.trim().isEmpty()) return null;
        String l = login.trim();
        for (JsonObject m : rows("members")) {
            if (l.equalsIgnoreCase(str(m, "email")) || l.equals(str(m, "loyalty_card_id"))
                    || l.equals(str(m, "username")) || l.equals(str(m, "mobile_phone"))) return m;
        }
        return null;
    }

    /** The member whose stored social id for provider is `id` (seed: "social": {"facebook": "..."}). */
    public JsonObject memberBySocial(String provider, String id) {
        if (provider == null || id == null) return null;
        for (JsonObject m : rows("members")) {
            if (m.has("social") && id.equals(str(m.getAsJsonObject("social"), provider))) return m;
        }
        return null;
    }

    /** A copy of the member without the PRIVATE keys. */
    public static JsonObject publicView(JsonObject member) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : member.entrySet()) {
            if (!PRIVATE.contains(e.getKey())) out.add(e.getKey(), e.getValue().deepCopy());
        }
        return out;
    }

    // ---- tokens ----

    public Token issueToken(JsonObject member) {
        Token t = new Token(member.get("id").getAsInt());
        byAccess.put(t.accessToken, t);
        byRefresh.put(t.refreshToken, t);
        return t;
    }

    /** The member of a live (known, not revoked, not expired) access token; else null. */
    public JsonObject memberForToken(String accessToken) {
        Token t = accessToken == null ? null : byAccess.get(accessToken);
        if (t == null || t.revoked || Instant.now().getEpochSecond() > t.createdAt + EXPIRES_IN) return null;
        return member(t.memberId);
    }

    /** Ages the pair that accessToken belongs to past its lifetime, as the clock would. */
    public void expire(String accessToken) {
        byAccess.get(accessToken).createdAt -= EXPIRES_IN + 1;
    }

    /** Revokes the old pair and issues a new one; null if the refresh token is unknown or revoked. */
    public Token refresh(String refreshToken) {
        Token old = refreshToken == null ? null : byRefresh.get(refreshToken);
        if (old == null || old.revoked) return null;
        old.revoked = true;
        Token t = issueToken(member(old.memberId));
        t.thirdParty = old.thirdParty;
        return t;
    }

    /** Revokes the pair that `token` (access or refresh) belongs to; false if unknown. */
    public boolean revoke(String token) {
        Token t = token == null ? null : byAccess.getOrDefault(token, byRefresh.get(token));
        if (t == null) return false;
        t.revoked = true;
        return true;
    }

    // ---- balances and activities ----

    /** The member's balance of a metric (seed: "balances": {"points": 1200}). */
    public long balance(JsonObject member, String metric) {
        JsonObject b = member.has("balances") ? member.getAsJsonObject("balances") : null;
        return b != null && b.has(metric) ? b.get(metric).getAsLong() : 0;
    }

    /** The primary metric's name (the seed's "metrics" section marks one "primary": true). */
    public String primaryMetric() {
        for (Map.Entry<String, JsonElement> e : section("metrics").entrySet()) {
            JsonObject m = e.getValue().getAsJsonObject();
            if (m.has("primary") && m.get("primary").getAsBoolean()) return e.getKey();
        }
        return "points";
    }

    /** The row of the "tiers" table whose min..max holds points (the last tier's max is none or negative); or null. */
    public JsonObject tierFor(long points) {
        for (JsonObject t : rows("tiers")) {
            if (points >= t.get("min").getAsDouble() && (!t.has("max") || t.get("max").getAsDouble() < 0
                    || points <= t.get("max").getAsDouble())) return t;
        }
        return null;
    }

    /**
     * Adds amount (may be negative) to the member's balance of metric and records an activity:
     * label, type_name (e.g. "challenge"), type_label, metric_name, metric_amount, created_at and
     * details {context, integration_id, parent_id}. integrationId and parentId may be null.
     */
    public JsonObject addActivity(JsonObject member, String metric, long amount, String label,
                                  String typeName, String typeLabel, String integrationId, Integer parentId) {
        if (!member.has("balances")) member.add("balances", new JsonObject());
        member.getAsJsonObject("balances").addProperty(metric, balance(member, metric) + amount);
        JsonObject a = new JsonObject();
        a.addProperty("member_id", member.get("id").getAsInt());
        a.addProperty("label", label);
        a.addProperty("type_name", typeName);
        a.addProperty("type_label", typeLabel);
        a.addProperty("metric_name", metric);
        a.addProperty("metric_amount", String.valueOf(amount));
        a.addProperty("created_at", now());
        JsonObject d = new JsonObject();
        d.addProperty("context", typeName);
        if (integrationId != null) d.addProperty("integration_id", integrationId);
        if (parentId != null) d.addProperty("parent_id", parentId);
        a.add("details", d);
        return insert("activities", a);
    }

    // ---- helpers ----

    /** The string at key, or null when absent / JSON null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int maxId(JsonElement e) {
        int max = 0;
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (en.getKey().equals("id") && en.getValue().isJsonPrimitive()
                        && en.getValue().getAsJsonPrimitive().isNumber()) {
                    max = Math.max(max, en.getValue().getAsInt());
                }
                max = Math.max(max, maxId(en.getValue()));
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) max = Math.max(max, maxId(c));
        }
        return max;
    }
}
