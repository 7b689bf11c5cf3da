/*
 * Walks LoginActivity's pager flow for three kinds of member. One has a password, fails once and
 * then signs in. One has none, is mailed a reset token and sets a password through the link. One
 * signs in by card number, confirms a birthdate and creates an account. Helpers find views on the
 * current activity, click only enabled buttons and wait for pages, dialogs, mails and the next
 * started activity. Each path ends on the home screen with a login that works.
 */
package com.prinevel.thun.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prinevel.thun.home.HomeActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowLooper;

import app.sdk.CoreSdk;
import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** The multi-step login: identifier, then password, birthdate check or reset mail. */
public class LoginActivityTest extends AppTest {

    private LoginActivity login;

    private ViewPager pager() {
        return login.findViewById(R.id.pager_login);
    }

    private void type(int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Asserting enabled first makes the test fail where a user could not tap the button,
        // rather than clicking it anyway.
        assertTrue(login.findViewById(id).isEnabled());
        login.findViewById(id).performClick();
    }

    /** Opens login, enters the identifier on page 0 and proceeds. */
    private void proceedWith(String identifier) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(R.id.email, identifier);
        click(R.id.proceed_button);
    }

    /** Waits for the screen that the login screen opens and returns its class name. */
    private String nextScreen() {
        AtomicReference<Intent> next = new AtomicReference<>();
        // updateAndGet keeps the first intent once seen, because getNextStartedActivity takes it
        // off the queue and a later poll would return null.
        waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(login).getNextStartedActivity()) != null);
        return next.get().getComponent().getClassName();
    }

    @Test
    public void aMemberWithAPasswordSignsInAndHomeOpens() {
        proceedWith(EMAIL);
        // Page 1 is where an identifier with a password is sent.
        waitFor(() -> pager().getCurrentItem() == 1);

        type(R.id.password, "wrong-password");
        click(R.id.password_sign_in_button);
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The dialog must show the same text the helper gets for the same wrong password, and the
        // pager must stay on page 1 with no screen opened.
        assertEquals(login(EMAIL, "wrong-password"), shown);
        assertEquals(1, pager().getCurrentItem());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(R.id.password, PASSWORD);
        click(R.id.password_sign_in_button);
        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertTrue(CoreSdk.isLoggedIn());
        assertNotNull(server.store.memberForToken(CoreSdk.getAccessToken()));
        // Signing in must also leave a pending job with id 1000, named in the message as the
        // geofence job.
        assertNotNull("the geofence job", login.getSystemService(JobScheduler.class).getPendingJob(1000));
    }

    @Test
    public void aMemberWithoutAPasswordIsMailedAResetLinkThatSetsOne() {
        // The mail count is taken first, so the wait below sees exactly one new mail.
        int mails = server.store.rows("sent_emails").size();
        proceedWith("giulia.bianchi@example.com");
        waitFor(() -> server.store.rows("sent_emails").size() == mails + 1);
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("check_email") != null);

        // The new row sits at index mails, the old count, and its reset token goes into the same
        // link shape the splash test uses.
        String token = server.store.rows("sent_emails").get(mails).get("reset_password_token").getAsString();
        Uri link = Uri.parse("http://127.0.0.1:8089/users/password/edit?reset_password_token=" + token
                + "&email=giulia.bianchi@example.com");
        // A new LoginActivity is started from the link, as happens when the mailed link is opened.
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        type(R.id.create_password_edit_text, "giulia77");
        type(R.id.create_password_confirm_edit_text, "giulia77");
        click(R.id.confirm_password_button);
        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertEquals(null, login("giulia.bianchi@example.com", "giulia77"));
    }

    @Test
    public void aCardOnlyMemberVerifiesTheBirthdateAndCreatesAnAccount() {
        proceedWith("8001234567892");
        waitFor(() -> pager().getCurrentItem() == 2);

        login.findViewById(R.id.birthdate_edit_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // Months count from 0 in DatePickerDialog.updateDate, so 0 selects January.
        picker.updateDate(1978, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's confirm handler write the date into the field before the next button
        // is checked as enabled.
        ShadowLooper.idleMainLooper();
        click(R.id.birthdate_password_button);
        waitFor(() -> pager().getCurrentItem() == 3);

        type(R.id.birthdate_email_edit_text, "anna.verdi@example.com");
        type(R.id.create_password_edit_text, "secret99");
        type(R.id.create_password_confirm_edit_text, "secret99");
        click(R.id.confirm_password_button);
        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertTrue(CoreSdk.isLoggedIn());
        assertEquals(null, login("anna.verdi@example.com", "secret99"));
    }
}
