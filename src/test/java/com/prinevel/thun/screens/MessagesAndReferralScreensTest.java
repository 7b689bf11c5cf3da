/*
 * Exercises the messages list and the referral step through their screens, checking each action's
 * effect in the back end's store. The rows helper waits for the messages list to show an exact
 * number of rows, so a test can count on a row's position after each change. Opening a message
 * must mark it read and opened, and deleting one must mark it dismissed and drop it from the list.
 * For referrals, an unknown code must bring up the server's refusal message. A friend's code typed
 * in lower case must still be recorded against the member.
 */
package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinevel.thun.messages.MessagesListActivity;
import com.prinevel.thun.referrals.ThunSubmitReferralActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** The member's messages and the sign-up referral step, acted on through their screens. */
public class MessagesAndReferralScreensTest extends AppTest {

    @Before
    public void logIn() {
        // Both screens act for the logged-in member, so login must return null first.
        assertNull(login(EMAIL, PASSWORD));
    }

    /** The message rows shown once there are the given number, newest first: 503, 502, 501. */
    private static RecyclerView rows(MessagesListActivity screen, int count) {
        // The screen is laid out again on each poll, since the fragment's list only gets children
        // after a layout pass.
        waitFor(() -> {
            layOut(screen);
            RecyclerView list = findList(screen.findViewById(R.id.messages_page_fragment));
            return list != null && list.getChildCount() == count;
        });
        // The list is looked up afresh once the count matches, because the view found inside the
        // lambda cannot be returned from it.
        return findList(screen.findViewById(R.id.messages_page_fragment));
    }

    private static JsonObject notification(int messageId) {
        // Assumes the store has a notification for the message; get fails the test when there is
        // none.
        return server.store.rows("notifications").stream()
                .filter(n -> n.get("message_id").getAsInt() == messageId).findFirst().get();
    }

    @Test
    public void anOpenedMessageIsTrackedAndADismissedOneLeavesTheServer() {
        MessagesListActivity screen = Robolectric.buildActivity(MessagesListActivity.class).setup().get();
        // With the newest first, child 2 is message 501.
        rows(screen, 3).getChildAt(2).findViewById(R.id.root_view).performClick();
        waitFor(() -> notification(501).has("read"));
        assertEquals("[\"opened\"]", notification(501).get("actions").toString());

        // After opening 501 the order is unchanged, so child 1 is message 502.
        rows(screen, 3).getChildAt(1).findViewById(R.id.delete_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> notification(502).has("dismissed"));
        // Waits until only two rows remain, so the dismissed message has left the list.
        rows(screen, 2);
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndAFriendsCodeIsRecorded() {
        // Gives member 2 a code for member 1 to enter later.
        server.store.member(2).add("referral_codes", JsonParser.parseString("[\"GIULIA90\"]"));
        ThunSubmitReferralActivity screen = Robolectric.buildActivity(ThunSubmitReferralActivity.class).setup().get();
        EditText code = screen.findViewById(R.id.referral_code_edit_text);
        // The code field may show only after the screen has loaded, so typing waits until it is
        // visible.
        waitFor(() -> code.isShown());

        code.setText("NOSUCH1");
        screen.findViewById(R.id.submit_code_button).performClick();
        // Waits for an AppCompat alert that is showing, which the server's refusal produces.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("referral code is not valid", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog close before the second code is entered.
        ShadowLooper.idleMainLooper();

        code.setText("giulia90");
        screen.findViewById(R.id.submit_code_button).performClick();
        // Member 1 is the logged-in member, so the code is recorded against them.
        waitFor(() -> server.store.member(1).has("referred_by"));
        // The code is recorded in its stored upper-case form although it was typed in lower case.
        assertEquals("GIULIA90", server.store.member(1).get("referred_by").getAsString());
        // The dialog must be a new one, not the refusal from before, and it must be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().length() > 0);
    }
}
