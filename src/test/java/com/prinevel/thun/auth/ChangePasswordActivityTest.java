/*
 * Fills the change-password form while logged in and submits it. It waits for the progress dialog
 * to give way to the confirmation dialog and confirms it. It then checks that the screen closes
 * and that the new password now logs in and the old one does not.
 */
package com.prinevel.thun.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** A logged-in member changes the password; the server then takes only the new one. */
public class ChangePasswordActivityTest extends AppTest {

    @Test
    public void theNewPasswordReplacesTheOldOnTheServer() {
        assertNull(login(EMAIL, PASSWORD));
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        TextView current = screen.findViewById(R.id.edit_text_current_password);
        shadowOf(screen).setCurrentFocus(current); // the field being typed in, as Robolectric does not track it
        current.setText(PASSWORD);
        ((TextView) screen.findViewById(R.id.edit_text_new_password)).setText("newSecret1");
        ((TextView) screen.findViewById(R.id.edit_text_confirm)).setText("newSecret1");
        screen.findViewById(R.id.button_submit).performClick();

        // The progress dialog is the latest alert while the request runs, so any other dialog
        // after it is taken as the outcome.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.change_message), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted to the main looper before checking that the screen is
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        assertEquals(null, login(EMAIL, "newSecret1"));
        // The old password must now be refused, so login returns a message rather than null.
        assertTrue(login(EMAIL, PASSWORD) != null);
    }
}
