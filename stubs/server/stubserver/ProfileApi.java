// Stand-in for the loyalty back end (the real server can't be had): profile metadata, avatar, referral code, social connections.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;


/**
 * What api/profile (MemberEndpoints) lacks: api/profile/metadata, api/profile/avatar (multipart
 * "avatar"), api/profile/referral_code, api/profile/connections/{provider}.
 */
public class ProfileApi implements EndpointGroup {

    private static final Set<String> PROVIDERS = Set.of("facebook", "instagram");

    private Path avatars;

    @Override
    public void register(StubServer s) {
        s.get("api/profile/metadata", req -> {
            req.member();
            return req.store.list("profile_metadata").deepCopy();
        });
        s.post("api/profile/avatar", this::avatar);
        s.post("api/profile/referral_code", this::referralCode);
        s.post("api/profile/connections/{provider}", this::connect);
    }

    /** Stores the image in a temporary folder; the member's avatar_url becomes its file: URL. */
    private Object avatar(Request req) {
        JsonObject m = req.member();
        Request.Part part = req.file("avatar");
        if (part == null || part.bytes.length == 0) throw ApiError.invalid("avatar is required");
        try {
            if (avatars == null) avatars = Files.createTempDirectory("stub-avatars");
            String name = m.get("id").getAsString() + "-" + System.currentTimeMillis() + "-"
                    + part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            Path file = Files.write(avatars.resolve(name), part.bytes);
            m.addProperty("avatar_url", file.toUri().toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject o = new JsonObject();
        o.add("avatar_url", m.get("avatar_url"));
        return o;
    }

    /** The code must be another member's; a member is referred once (4009) and paid the sign_up_referral challenge. */
    private Object referralCode(Request req) {
        JsonObject m = req.member();
        String code = req.require("code");
        if (m.has("referred_by")) throw ApiError.conflict("a referral code was already submitted");
        for (JsonObject other : req.store.rows("members")) {
            if (!other.has("referral_codes")) continue;
            for (JsonElement c : other.getAsJsonArray("referral_codes")) {
                if (!code.equalsIgnoreCase(c.getAsString())) continue;
                if (other == m) throw ApiError.invalid("you cannot use your own referral code");
                m.addProperty("referred_by", c.getAsString());
                JsonObject challenge = ChallengesApi.find(req.store, "sign_up_referral");
                JsonObject answer = new JsonObject();
                answer.add("text", c);
                if (ChallengesApi.respondable(req.store, m, challenge)) ChallengesApi.respond(req.store, m, challenge, answer);
                return new JsonObject();
            }
        }
        throw ApiError.invalid("referral code is not valid");
    }

    /** Links the provider's token to the member (later assertion logins find them by it). */
    private Object connect(Request req) {
        JsonObject m = req.member();
        String provider = req.pathVar("provider");
        if (!PROVIDERS.contains(provider)) throw ApiError.notFound(provider);
        String token = req.require("token");
        JsonObject owner = req.store.memberBySocial(provider, token);
        if (owner != null && owner != m) throw ApiError.conflict(provider + " account is linked to another member");
        if (!m.has("social")) m.add("social", new JsonObject());
        m.getAsJsonObject("social").addProperty(provider, token);
        return new JsonObject();
    }
}
