/*
 * Launches the splash activity under Robolectric in four situations and checks which screen it
 * starts next. With no session it opens onboarding, with a logged-in member it opens home, and
 * after the token expires on the server it opens home with a new token. A reset link sends it to
 * login on the new-password page. The start helper moves the main looper forward in 100 ms steps
 * until an activity has been started.
 */
package com.prinevel.thun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import app.sdk.CoreSdk;
import com.prinevel.thun.auth.LoginActivity;
import com.prinevel.thun.home.HomeActivity;
import com.prinevel.thun.onboarding.OnboardingActivity;


import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** The start: the launcher splash fetches the tier table and routes to the first screen. */
public class SplashActivityTest extends AppTest {

    /** Starts the splash with the given intent and returns the screen it opens. */
    private static Intent start(Intent intent) {
        // setup takes the activity through create, start and resume, so the splash's start-up work
        // begins here.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            // Moving the main looper's clock forward lets the splash's posted and delayed work run
            // between polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next.set(shadowOf(splash.get()).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    @Test
    public void withNoSessionItOpensOnboardingWithTheTierTableCached() {
        Intent next = start(new Intent());
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ThunApplication.getInstance().getTiers().isEmpty());
    }

    @Test
    public void withALoggedInMemberItOpensHome() {
        assertEquals(null, login(EMAIL, PASSWORD));
        Intent next = start(new Intent());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withATokenExpiredOnTheServerItRefreshesItAndHomeShowsThePoints() {
        assertEquals(null, login(EMAIL, PASSWORD));
        String expired = CoreSdk.getAccessToken();
        // The token is expired only on the server, so the device still holds it as valid, and the
        // splash has to notice and renew it.
        server.store.expire(expired);
        Intent next = start(new Intent());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        shownTexts(Robolectric.buildActivity(HomeActivity.class, next).setup().get(), "1250");
        // A different token shows a refresh happened, and the 200 shows the server accepts the new
        // one.
        assertNotEquals(expired, CoreSdk.getAccessToken());
        assertEquals(200, status("api/summary?access_token=" + CoreSdk.getAccessToken()));
    }

    @Test
    public void aResetLinkOpensLoginOnTheNewPasswordPage() {
        Uri link = Uri.parse("http://127.0.0.1:8089/users/password/edit?reset_password_token=abc&email=" + EMAIL);
        Intent next = start(new Intent(Intent.ACTION_VIEW, link));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The intent must carry the link unchanged, since the login screen below is built from it
        // and must land on pager index 3.
        assertEquals(link, next.getData());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(3, ((ViewPager) login.findViewById(R.id.pager_login)).getCurrentItem());
    }
}
