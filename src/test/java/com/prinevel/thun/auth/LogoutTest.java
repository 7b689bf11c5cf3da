/*
 * Checks logout end to end. The test logs in and keeps the access token, then opens the splash and
 * Home the way the app starts. It logs out through the drawer's menu item and checks three things:
 * the SDK session is gone, the server now refuses the old token, and the next screen started is
 * onboarding.
 */
package com.prinevel.thun.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.navigation.NavigationView;
import com.prinevel.thun.SplashActivity;
import com.prinevel.thun.ThunApplication;
import com.prinevel.thun.home.HomeActivity;
import com.prinevel.thun.onboarding.OnboardingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.sdk.CoreSdk;
import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** Logout from Home's drawer revokes the session on the server and restarts into onboarding. */
public class LogoutTest extends AppTest {

    @Test
    public void logoutRevokesTheTokenAndOpensOnboarding() {
        assertNull(login(EMAIL, PASSWORD));
        // Keep the token before logging out, because afterwards the SDK no longer holds it and the
        // server check below needs the old value.
        String token = CoreSdk.getAccessToken();
        // The app starts at the splash, which caches the tier table that Home's vouchers read.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> ThunApplication.getInstance().getTiers() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Runs the drawer item's action directly, as a tap on it would, without opening the drawer
        // first.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);

        waitFor(() -> !CoreSdk.isLoggedIn());
        // The server must answer 401 to the old token, so logout has to end the session on the
        // server as well as clearing it locally.
        assertEquals(401, status("api/profile?access_token=" + token));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("it.thun.app.THUN.ONBOARDING", next.getAction());
        assertEquals(OnboardingActivity.class.getName(), next.resolveActivity(home.getPackageManager()).getClassName());
    }
}
