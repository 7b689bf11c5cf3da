/*
 * Checks two spending flows against the test server store: clipping offer 2203 from its detail
 * screen, and redeeming partner reward 2303 from the voucher screen, first with enough points and
 * then without. logIn keeps member 1's stored record in mario so the tests can read that member's
 * rows and points balance after each action. open builds a screen and returns its decor view, from
 * which shown looks up views.
 */
package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.prinevel.offers.ui.OfferDetailActivity2;
import com.prinevel.thun.vouchers.detail.VoucherDetailsActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** Spending: an offer clipped and a partner reward redeemed from their detail screens. */
public class SpendScreensTest extends AppTest {

    /**
     * Member 1's stored record, read after login; rowsOf and balance take it to select that
     * member's data.
     */
    private JsonObject mario;

    @Before
    public void logIn() {
        assertNull(login(EMAIL, PASSWORD));
        mario = server.store.member(1);
    }

    private static View open(Class<? extends android.app.Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView();
    }

    @Test
    public void clippingAnOfferRecordsItClipped() {
        View root = open(OfferDetailActivity2.class, new Intent().putExtra("OFFER_ID", 2203));
        shown(root, R.id.coupon_clip_button).performClick();

        // The response row is written asynchronously; any row for offer 2203 with status clipped
        // passes.
        waitFor(() -> server.store.rowsOf("offer_responses", mario).stream().anyMatch(r ->
                r.get("offer_id").getAsInt() == 2203 && "clipped".equals(r.get("processing_status").getAsString())));
        // The clip button's selected state is how the screen shows the offer as clipped.
        assertTrue(shown(root, R.id.coupon_clip_button).isSelected());
    }

    /** The partner reward is given a price here, so that redeeming it costs points. */
    @Test
    public void redeemingARewardTakesItsPointsOrShowsWhyNot() {
        // The price is set on the stored reward before the screen loads, so redeeming costs 100
        // points.
        server.store.find("rewards", 2303).addProperty("metric_amount", 100);
        // The balance is taken first so the cost can be checked as a difference.
        long before = server.store.balance(mario, "points");
        int redemptions = server.store.rowsOf("redemptions", mario).size();
        VoucherDetailsActivity screen = Robolectric.buildActivity(VoucherDetailsActivity.class,
                new Intent().putExtra("REWARD_ID", 2303)).setup().get();
        shown(screen.getWindow().getDecorView(), R.id.use_voucher_button).performClick();
        // The partner dialog appears after the redemption, so its fragment tag is the signal to
        // read the store.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("partner") != null);
        List<JsonObject> now = server.store.rowsOf("redemptions", mario);
        // The newest redemption is the last row in the list.
        assertEquals(2303, now.get(now.size() - 1).get("reward_id").getAsInt());
        // With the price at 100, the balance must drop by exactly 100.
        assertEquals(before - 100, server.store.balance(mario, "points"));
        DialogFragment activated = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("partner");
        View dialog = activated.getDialog().getWindow().getDecorView();
        assertEquals("Free coffee at our partner", ((TextView) shown(dialog, R.id.heading_text_view)).getText().toString());
        shown(dialog, R.id.primary_button).performClick();
        // The dialog's button starts another VoucherDetailsActivity, whose code text must contain
        // the certificate code of the redemption just made.
        View code = open(VoucherDetailsActivity.class, Shadows.shadowOf(screen).getNextStartedActivity());
        String certificate = now.get(now.size() - 1).getAsJsonObject("certificate").get("code").getAsString();
        assertTrue(((TextView) shown(code, R.id.voucher_code_text)).getText().toString().contains(certificate));

        // At 100 000 points the test expects the price to exceed the balance, so the second
        // attempt shows a toast and the balance stays at before minus 100.
        server.store.find("rewards", 2303).addProperty("metric_amount", 100_000);
        shown(open(VoucherDetailsActivity.class, new Intent().putExtra("REWARD_ID", 2303)),
                R.id.use_voucher_button).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("not have enough Points"));
        assertEquals(before - 100, server.store.balance(mario, "points"));
    }
}
