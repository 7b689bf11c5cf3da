// Stand-in for the loyalty back end (the real server can't be had): sign-in, sign-up and passwords.
package stubserver;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.Store.str;

/** oauth/token, oauth/revoke, api/sign_up, api/passwords, api/passwords/reset, api/info/member. */
public class AuthEndpoints implements EndpointGroup {

    private static final int MIN_PASSWORD = 6;
    /** Sign-up parameters that are not profile fields. */
    private static final Set<String> NOT_PROFILE = Set.of("client_id", "client_secret", "password",
            "password_confirmation", "access_token");

    @Override
    public void register(StubServer s) {
        s.post("oauth/token", this::token);
        s.post("oauth/revoke", req -> {
            req.requireClient();
            req.store.revoke(req.require("token")); // unknown tokens are fine (RFC 7009)
            return null;
        });
        s.post("api/sign_up", this::signUp);
        s.put("api/passwords", this::changePassword);
        s.get("api/info/member", this::memberStatus);
        s.post("api/passwords/reset", this::requestReset);
        s.put("api/passwords/reset", this::reset);
    }

    private Object token(Request req) {
        req.requireClient();
        String grant = req.require("grant_type");
        JsonObject member;
        Store.Token t;
        switch (grant) {
            case "password":
                member = req.store.memberByLogin(req.has("email") ? req.param("email") : req.param("username"));
                String password = req.param("password");
                if (member == null || password == null || !password.equals(str(member, "password"))) {
                    throw ApiError.wrongLogin();
                }
                t = req.store.issueToken(member);
                break;
            case "assertion":
                String provider = req.require("provider");
                member = req.store.memberBySocial(provider, req.require("assertion"));
                if (member == null) throw new ApiError(401, 4005, "No member is linked to this " + provider + " account");
                t = req.store.issueToken(member);
                t.thirdParty = true;
                break;
            case "refresh_token":
                t = req.store.refresh(req.require("refresh_token"));
                if (t == null) throw new ApiError(401, 4002, "Invalid refresh token");
                member = req.store.member(t.memberId);
                break;
            default:
                throw ApiError.invalid("Unsupported grant_type " + grant);
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.accessToken);
        o.addProperty("refresh_token", t.refreshToken);
        o.addProperty("expires_in", Store.EXPIRES_IN);
        o.addProperty("created_at", t.createdAt);
        o.addProperty("reset_password", member.has("reset_password") && member.get("reset_password").getAsBoolean());
        o.addProperty("third_party_auth", t.thirdParty);
        JsonObject settings = new JsonObject();
        settings.addProperty("send_location_anonymously", member.has("send_location_anonymously")
                && member.get("send_location_anonymously").getAsBoolean());
        o.add("settings", settings);
        return o;
    }

    private Object signUp(Request req) {
        req.requireClient();
        String email = req.require("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw ApiError.invalid("email is invalid");
        String problem = checkNewPassword(req.param("password"), req.param("password_confirmation"));
        if (problem != null) throw ApiError.invalid(problem);
        if (req.store.memberByLogin(email) != null) throw ApiError.conflict("email has already been taken");
        JsonObject m = new JsonObject();
        m.addProperty("id", req.store.nextId());
        for (Map.Entry<String, String> e : req.params().entrySet()) {
            if (NOT_PROFILE.contains(e.getKey()) || Store.PRIVATE.contains(e.getKey())) continue;
            String v = e.getValue();
            if ("true".equals(v) || "false".equals(v)) m.addProperty(e.getKey(), Boolean.parseBoolean(v));
            else m.addProperty(e.getKey(), v);
        }
        m.addProperty("email", email);
        m.addProperty("password", req.param("password"));
        m.addProperty("loyalty_card_id", String.valueOf(2000000000000L + m.get("id").getAsInt()));
        m.addProperty("member_since", Store.now().substring(0, 10));
        if (!m.has("thun_club_card_status")) m.addProperty("thun_club_card_status", "none");
        m.add("balances", new JsonObject());
        req.store.list("members").add(m);
        return Store.publicView(m);
    }

    private Object changePassword(Request req) {
        JsonObject m = req.member();
        if (!req.require("old_password").equals(str(m, "password"))) throw ApiError.invalid("old_password is incorrect");
        String problem = checkNewPassword(req.param("new_password"), req.param("password_confirmation"));
        if (problem != null) throw ApiError.invalid(problem);
        m.addProperty("password", req.param("new_password"));
        m.addProperty("reset_password", false);
        return null;
    }

    /** What login page 0 needs to know about an email or card number. */
    private Object memberStatus(Request req) {
        req.requireClient();
        JsonObject m = req.store.memberByLogin(req.param("username"));
        JsonObject o = new JsonObject();
        o.addProperty("contact_found", m != null);
        o.addProperty("has_email", m != null && str(m, "email") != null);
        o.addProperty("has_password", m != null && str(m, "password") != null);
        return o;
    }

    /**
     * With birthdate: verifies card_id (or email) + birthdate and returns an identify_token.
     * Without: "sends" a reset email (recorded in the "sent_emails" table and printed) carrying
     * reset_password_token and email for the app's reset link.
     */
    private Object requestReset(Request req) {
        req.requireClient();
        String login = req.has("card_id") ? req.param("card_id") : req.param("email");
        JsonObject m = req.store.memberByLogin(login);
        if (req.has("birthdate")) {
            if (m == null || !req.param("birthdate").equals(str(m, "birthdate"))) {
                return result(false, "The member could not be verified");
            }
            String token = UUID.randomUUID().toString();
            m.addProperty("identify_token", token);
            JsonObject o = result(true, null);
            o.addProperty("identify_token", token);
            return o;
        }
        if (m == null) return result(false, "No member found with this email or card number");
        String email = str(m, "email");
        if (email == null) return result(false, "This member has no email address");
        String token = UUID.randomUUID().toString();
        m.addProperty("reset_password_token", token);
        JsonObject mail = new JsonObject();
        mail.addProperty("to", email);
        mail.addProperty("subject", "Reset your password");
        mail.addProperty("reset_password_token", token);
        mail.addProperty("sent_at", Instant.now().toString());
        req.store.insert("sent_emails", mail);
        System.out.println("[stub mail] to " + email + ": reset_password_token=" + token);
        return result(true, null);
    }

    /** Sets a new password for the member named by identify_token or reset_password_token. */
    private Object reset(Request req) {
        req.requireClient();
        String problem = checkNewPassword(req.param("new_password"), req.param("password_confirmation"));
        if (problem != null) return result(false, problem);
        boolean identify = req.has("identify_token");
        String key = identify ? "identify_token" : "reset_password_token";
        String token = req.param(key);
        JsonObject m = null;
        for (JsonObject c : req.store.rows("members")) {
            if (token != null && token.equals(str(c, key))) m = c;
        }
        String email = req.param("email");
        if (m == null || (!identify && email != null && !email.equalsIgnoreCase(str(m, "email")))) {
            return result(false, "The reset link is invalid or has expired");
        }
        if (identify && email != null && !email.isEmpty() && !email.equalsIgnoreCase(str(m, "email"))) {
            JsonObject other = req.store.memberByLogin(email);
            if (other != null && other != m) return result(false, "email has already been taken");
            m.addProperty("email", email);
        }
        m.addProperty("password", req.param("new_password"));
        m.remove(key);
        m.addProperty("reset_password", false);
        return result(true, null);
    }

    /** A message when the new password is missing, too short or unconfirmed; else null. */
    static String checkNewPassword(String password, String confirmation) {
        if (password == null || password.isEmpty()) return "password is required";
        if (password.length() < MIN_PASSWORD) return "password is too short (minimum is " + MIN_PASSWORD + " characters)";
        if (confirmation != null && !confirmation.equals(password)) return "password_confirmation doesn't match password";
        return null;
    }

    private static JsonObject result(boolean success, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        if (error != null) o.addProperty("error_description", error);
        return o;
    }
}
