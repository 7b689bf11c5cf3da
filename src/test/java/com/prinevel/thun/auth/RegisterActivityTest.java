/*
 * Tests sign-up through the registration screen. The shared submit helper fills every field and
 * picks the birthdate in the date dialog. It then turns on the marketing switch and taps sign-up.
 * After a new email, the member must exist on the server with the entered values, be logged in,
 * and see the referral screen. After the test's own login email, which already belongs to a
 * member, a refusal dialog must show and nothing else may start.
 */
package com.prinevel.thun.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prinevel.thun.referrals.ThunSubmitReferralActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowLooper;

import app.sdk.CoreSdk;
import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** Sign-up: the form creates the member on the server, then the app logs in and asks for a referral. */
public class RegisterActivityTest extends AppTest {

    /** Opens sign-up, fills the form as a user would (birthdate through the picker) and submits it. */
    private static RegisterActivity submit(String email) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) register.findViewById(R.id.first_name_edit_text)).setText("Luca");
        ((TextView) register.findViewById(R.id.last_name_edit_text)).setText("Neri");
        register.findViewById(R.id.birth_date_edit_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // DatePicker months start at zero, so month 4 is May and the server must store 1990-05-20.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's callback run so the birthdate field is filled before the rest of the
        // form.
        ShadowLooper.idleMainLooper();
        ((TextView) register.findViewById(R.id.email_edit_text)).setText(email);
        ((TextView) register.findViewById(R.id.password_edit_text)).setText("secret99");
        ((TextView) register.findViewById(R.id.confirm_password_edit_text)).setText("secret99");
        // One click turns the switch on, and the first test expects marketing opt-in to be true.
        register.findViewById(R.id.registration_marketing_switch).performClick();
        register.findViewById(R.id.sign_up_button).performClick();
        return register;
    }

    @Test
    public void theFormCreatesTheMemberAndOpensTheReferralScreen() {
        RegisterActivity register = submit("luca.neri@example.com");
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes the intent it returns, so updateAndGet keeps the first
        // non-null one. Later polls then cannot replace it with null.
        waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(register).getNextStartedActivity()) != null);
        assertEquals(ThunSubmitReferralActivity.class.getName(), next.get().getComponent().getClassName());
        assertTrue(CoreSdk.isLoggedIn());
        JsonObject member = server.store.memberByLogin("luca.neri@example.com");
        assertNotNull(member);
        assertEquals("Neri", member.get("last_name").getAsString());
        assertEquals("1990-05-20", member.get("birthdate").getAsString());
        assertTrue(member.get("customer_optin_marketing").getAsBoolean());
        // The logged-in token must map to the member just created, not to another one.
        assertEquals(member, server.store.memberForToken(CoreSdk.getAccessToken()));
    }

    @Test
    public void aTakenEmailShowsTheServersRefusalAndStays() {
        // EMAIL is the address the other tests log in with, so the server already has a member
        // with it.
        RegisterActivity register = submit(EMAIL);
        // A progress dialog shows while the request runs; waiting until the latest alert is no
        // longer that dialog leaves the refusal as the latest.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(register.getString(R.string.registration_failed), shadowOf(refusal).getTitle().toString());
        assertFalse(shadowOf(refusal).getMessage().toString().isEmpty());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertFalse(CoreSdk.isLoggedIn());
    }
}
