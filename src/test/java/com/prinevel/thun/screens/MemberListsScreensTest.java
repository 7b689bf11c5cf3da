/*
 * Opens each of the logged-in member's list screens directly, as the app would. It then checks the
 * texts they show once the back end's data has arrived. Login comes first in every test, and the
 * voucher test also follows an item's button to its detail screen.
 */
package com.prinevel.thun.screens;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prinevel.thun.earnPoints.challenges.EarnPointsActivity;
import com.prinevel.thun.messages.MessagesListActivity;
import com.prinevel.thun.vouchers.VouchersActivity;
import com.prinevel.thun.vouchers.detail.VoucherDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** The logged-in member's lists, each opened as the app opens it and filled from the back end. */
public class MemberListsScreensTest extends AppTest {

    @Before
    public void logIn() {
        // Each list is filled for the member who is logged in, so login must return null first.
        assertNull(login(EMAIL, PASSWORD));
    }

    @Test
    public void earnPointsListsTheChallengesToEarnFrom() {
        String texts = shownTexts(Robolectric.buildActivity(EarnPointsActivity.class).setup().get(), "Share Thun on Facebook");
        // The Facebook share challenge must show its 50 point reward; the message prints all shown
        // texts if it fails.
        assertTrue(texts, texts.contains("50points"));
    }

    @Test
    public void messagesListsTheMembersOwnMessagesNewestFirst() {
        String texts = shownTexts(Robolectric.buildActivity(MessagesListActivity.class).setup().get(), "Christmas is here");
        // The voucher message must appear before the Christmas one, so the newest message is on
        // top.
        assertTrue(texts, texts.indexOf("Your voucher") < texts.indexOf("Christmas is here"));
        // Welcome to the club is expected not to be among this member's own messages.
        assertTrue(texts, !texts.contains("Welcome to the club"));
    }

    @Test
    public void vouchersListsTheTierDiscountsAndOneOpensItsDetail() {
        VouchersActivity vouchers = Robolectric.buildActivity(VouchersActivity.class).setup().get();
        String texts = shownTexts(vouchers, "5 euro discount");
        assertTrue(texts, texts.contains("10 euro discount"));

        // Opens the detail of the voucher the button belongs to.
        vouchers.findViewById(R.id.action_button).performClick();
        Intent detail = Shadows.shadowOf(vouchers).getNextStartedActivity();
        // The detail screen is built from the popped intent, so it gets whatever extras the list
        // put in it.
        shownTexts(Robolectric.buildActivity(VoucherDetailsActivity.class, detail).setup().get(), "5 euro discount.");
    }
}
