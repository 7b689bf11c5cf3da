/*
 * Drives CoreSdk's login, sign-up, logout and balance calls against the test server that AppTest
 * provides, and waits on their callbacks with waitFor. The inherited login helper returns null on
 * success and the refusal text otherwise, which every assertion on it relies on.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinevel.corekit.models.StellarSignUp;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import it.thun.app.THUN.testing.AppTest;

/** The SDK's session jobs through CoreSdk against the stand-in back end. */
public class CoreSdkTest extends AppTest {

    @Test
    public void loginStoresTheSessionAndAWrongPasswordBringsTheServersMessage() {
        // A refused login must leave no session, and its text must mention the password; the text
        // is also the assertTrue message, so a failure prints it.
        String refused = login(EMAIL, "wrong-password");
        assertNotNull(refused);
        assertTrue(refused, refused.toLowerCase().contains("password"));
        assertFalse(CoreSdk.isLoggedIn());

        assertNull(login(EMAIL, PASSWORD));
        assertTrue(CoreSdk.isLoggedIn());
        assertNotNull(CoreSdk.getAccessToken());
    }

    @Test
    public void signUpCreatesAMemberWhoCanLogIn() {
        Map<String, Object> profile = new HashMap<>();
        profile.put("first_name", "Anna");
        profile.put("last_name", "Bianchi");
        // The callback's outcome is kept in an AtomicReference that waitFor polls until it is set;
        // null means no answer yet.
        AtomicReference<String> result = new AtomicReference<>();
        CoreSdk.signUpWithMap("anna.bianchi@example.com", "secret12", "secret12", profile, new StellarSignUp.SignUpListener() {
            @Override
            public void success(StellarSuccessResponse response) {
                result.set("ok");
            }

            @Override
            public void failure(String message) {
                result.set(message);
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals("ok", result.get());
        assertNull(login("anna.bianchi@example.com", "secret12"));
    }

    @Test
    public void logoutRevokesTheTokenAndClearsTheSession() {
        assertNull(login(EMAIL, PASSWORD));
        String token = CoreSdk.getAccessToken();
        CoreSdk.logout();
        // Waiting until the session is gone keeps the next reads from racing the logout.
        waitFor(() -> !CoreSdk.isLoggedIn());
        assertNull(CoreSdk.getAccessToken());
        // The old token must now be refused by the server, not only forgotten on the device.
        assertEquals(401, status("api/summary?access_token=" + token));
    }

    @Test
    public void summaryReturnsTheMembersBalance() {
        assertNull(login(EMAIL, PASSWORD));
        assertEquals(1250, balance(), 0);
    }
}
