/*
 * Checks the loyalty programme screens against the test server's data: the member's tier and
 * voucher card on Home, the THUN Lovers page reached from the navigation drawer with its points,
 * tiers and buttons, and the terms page linked from sign-up. home logs in, runs the splash until
 * it starts the next screen and builds Home from that intent, so Home starts as it would after
 * launch. Each later screen is built from the intent its predecessor started, after checking that
 * intent's target by component name or through the package manager.
 */
package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prinevel.thun.SplashActivity;
import com.prinevel.thun.auth.ContentPageActivity;
import com.prinevel.thun.auth.RegisterActivity;
import com.prinevel.thun.home.HomeActivity;
import com.prinevel.thun.info.ThunLoversActivity;
import com.prinevel.thun.vouchers.VouchersActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** The programme: Home's tier voucher card and highlights, THUN Lovers from the drawer, the terms page. */
public class ProgrammeScreensTest extends AppTest {

    /** Member 1 (1250 points: tier t3, "Passion") starts the app: the splash caches the tiers and opens Home. */
    private static HomeActivity home() {
        // Only the tests that go through home log in; the sign-up test runs without a session.
        assertNull(login(EMAIL, PASSWORD));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AtomicReference<Intent> next = new AtomicReference<>();
        // The splash starts Home only after its own work; each poll advances the main looper by
        // 100 ms and keeps the first started intent once one appears, because asking the shadow
        // again would find no further intent.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return next.updateAndGet(i -> i != null ? i : shadowOf(splash).getNextStartedActivity()) != null;
        });
        return Robolectric.buildActivity(HomeActivity.class, next.get()).setup().get();
    }

    @Test
    public void homeShowsTheVoucherCardOfTheMembersOwnTierAndTheHighlights() {
        HomeActivity home = home();
        // The card's lines must appear consecutively: label, tier name, then the voucher's value.
        String texts = shownTexts(home, "Your level\nPassion\n€ 20\n");
        assertTrue(texts, texts.contains("10 percent off angels"));
        // A height above zero shows the voucher and highlights lists were laid out with content,
        // not merely present.
        assertTrue(home.findViewById(R.id.tier_vouchers_fragment).findViewById(R.id.content_view).getHeight() > 0);
        assertTrue(home.findViewById(R.id.highlights_container).findViewById(R.id.content_view).getHeight() > 0);
    }

    @Test
    public void thunLoversShowsThePointsTheTiersAndItsButtons() {
        HomeActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_thun_program, 0);
        // The drawer item starts ThunLoversActivity, so the started intent is checked and then
        // used to build that screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ThunLoversActivity.class.getName(), next.getComponent().getClassName());
        Activity lovers = Robolectric.buildActivity(ThunLoversActivity.class, next).setup().get();
        String texts = shownTexts(lovers, "Passion\n1000 - 1999\n");
        // Points, current tier and the first tier's range must follow one another in the shown
        // text.
        assertTrue(texts, texts.contains("1250points\nPassion\nFriend\n0 - 499\n"));
        // The last tier is below the fold, and a second answer may bind the list again: scroll until it shows.
        RecyclerView tiers = lovers.findViewById(R.id.content_list);
        waitFor(() -> {
            tiers.scrollBy(0, 2000);
            return shownTexts(lovers, "").contains("Super Passion\nOver 2000 points\n");
        });
        // The next tier starts at 2000 points, so 1250 points leaves 2000 - 1250 = 750 to go.
        shownTexts(lovers, "750 points to go");

        // Each button is checked only by the screen it starts, not by building that screen.
        lovers.findViewById(R.id.use_voucher_button).performClick();
        assertEquals(VouchersActivity.class.getName(), shadowOf(lovers).getNextStartedActivity().getComponent().getClassName());
        lovers.findViewById(R.id.card_regulation).performClick();
        assertEquals(ContentPageActivity.class.getName(), lovers.getPackageManager()
                .resolveActivity(shadowOf(lovers).getNextStartedActivity(), 0).activityInfo.name);
    }

    @Test
    public void theSignUpTermsLinkShowsTheTermsPage() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView notice = register.findViewById(R.id.privacy_description_text_view);
        Spanned text = (Spanned) notice.getText();
        // The span is looked up at the offset where the link text starts; with that text absent,
        // indexOf gives -1 and no span is found.
        int terms = text.toString().indexOf("Terms and conditions");
        // Calling the span's onClick directly takes the place of a tap on the link.
        text.getSpans(terms, terms, ClickableSpan.class)[0].onClick(notice);

        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(ContentPageActivity.class.getName(), register.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity page = Robolectric.buildActivity(ContentPageActivity.class, intent).setup().get();
        shownTexts(page, "Terms and conditions");
        WebView web = page.findViewById(R.id.content_view);
        // The page loads its HTML as a data URL, so the last loaded URL starts with data:text/html
        // once content arrives; String.valueOf turns a not-yet-loaded null into text the check can
        // test.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("data:text/html"));
    }
}
