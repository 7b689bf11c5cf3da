/*
 * Drives the member's profile and preferences screens under Robolectric and checks what the test
 * server's store holds afterwards. Each test starts logged in through logIn. openProfile and pick
 * wrap the steps of opening the editable profile and of choosing options in a preference picker,
 * and selected reads one preference's stored selection back as JSON text. Screens are built with
 * Robolectric's setup, so each is created, started and resumed before the test touches its views.
 * Asynchronous loading and saving are waited out through waitFor conditions on views or stored
 * values.
 */
package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.prinevel.preferences.ui.PreferenceEditActivity;
import com.prinevel.preferences.ui.PreferencesActivity;
import com.prinevel.thun.profile.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.sdk.ActionIntents.PreferenceIntents;
import app.sdk.ActionIntents.ProfileViewMode;
import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** The member's own profile and preferences, changed on their screens and stored by the back end. */
public class ProfileScreensTest extends AppTest {

    /**
     * Runs before each test so the screens act for a logged-in member; the tests read their
     * changes back from member(1), and login returning null is what the assertion takes as
     * success.
     */
    @Before
    public void logIn() {
        assertNull(login(EMAIL, PASSWORD));
    }

    /** Opens the profile as the home drawer does and returns the first-name field once filled. */
    private static ProfileActivity openProfile() {
        // The mode travels under a plain string key, the same one the view test below uses with
        // VIEW, so only the mode differs between the two screens.
        Intent intent = new Intent().putExtra("profile_view_mode_key", ProfileViewMode.EDIT);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The fields fill in only after the profile arrives, so returning earlier would let
        // callers read an empty first name.
        waitFor(() -> firstName(profile).getText().length() > 0);
        return profile;
    }

    /**
     * The field is a compound view: the outer id finds the wrapper and the inner edit_text id the
     * input inside it, so both lookups are needed.
     */
    private static EditText firstName(ProfileActivity profile) {
        return profile.findViewById(R.id.first_name_edit_text).findViewById(R.id.edit_text);
    }

    @Test
    public void anEditedNameIsSavedAndShownOnReopening() {
        ProfileActivity profile = openProfile();
        // The stored first name starts as Mario; after the save, a fresh screen must load Marco
        // from the server.
        assertEquals("Mario", firstName(profile).getText().toString());
        firstName(profile).setText("Marco");
        // Save is a menu action, so it is clicked through the shadow's menu rather than a button
        // view.
        shadowOf(profile).clickMenuItem(R.id.save);
        // The store changes asynchronously after the save request, so the test waits on the stored
        // first_name before reopening.
        waitFor(() -> "Marco".equals(server.store.member(1).get("first_name").getAsString()));
        // A second ProfileActivity is built so the value comes from a new fetch, not from the
        // field that was typed into.
        assertEquals("Marco", firstName(openProfile()).getText().toString());
    }

    @Test
    public void theProfileShowsTheMembersNameAndPhone() {
        Intent intent = new Intent().putExtra("profile_view_mode_key", ProfileViewMode.VIEW);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TextView name = profile.findViewById(R.id.profile_name_text_view);
        waitFor(() -> name.getText().length() > 0);
        // The expected name is built from whatever first name the store holds plus the surname, so
        // this check does not depend on the other test's edit.
        assertEquals(server.store.member(1).get("first_name").getAsString() + " Rossi", name.getText().toString());
        assertEquals("+39 333 1234567", ((EditText) profile.findViewById(R.id.mobile_phone_edit_text)
                .findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void aToggledPreferenceIsSavedWhenTheScreenIsLeft() {
        // A two-option Yes/No preference is added before the screen opens; the test then expects
        // it to be drawn as the preferences_switch.
        server.store.list("preferences").add(JsonParser.parseString(
                "{\"name\": \"newsletter\", \"label\": \"Newsletter\", \"domain\": {\"list\": [\"Yes\", \"No\"]}}"));
        // Resolving the view action through the package manager checks that the intent alone
        // reaches PreferencesActivity.
        Intent intent = new Intent(PreferenceIntents.getViewAction(RuntimeEnvironment.getApplication()));
        assertEquals(PreferencesActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // Rows exist only after the preferences load and the window is laid out, so each poll lays
        // out the decor view before looking for the switch.
        waitFor(() -> {
            layOut(root);
            return root.findViewById(R.id.preferences_switch) != null;
        });
        Switch toggle = root.findViewById(R.id.preferences_switch);
        assertEquals("Newsletter", toggle.getText().toString());
        toggle.performClick();
        // Leaving through back is what the test expects to save the change, and the screen
        // finishing marks that point.
        screen.onBackPressed();
        waitFor(screen::isFinishing);
        // The switched-on value is stored as a JSON array holding the first domain option, here
        // ["Yes"].
        assertEquals("[\"Yes\"]", server.store.member(1).getAsJsonObject("preferences")
                .getAsJsonObject("newsletter").get("selected").toString());
    }

    /** Taps the row labelled row, checks options in the picker it opens, and hands the choice back. */
    private static void pick(PreferencesActivity screen, String row, String... options) {
        // Waits for the row's label to be on screen before the loop searches the rows for it.
        shownTexts(screen, row);
        ViewGroup rows = screen.findViewById(R.id.content_view);
        // Every row whose preference_label matches is clicked; if none matches, no picker is
        // started and the lookup that follows finds nothing.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.preference_label);
            if (row.equals(label.getText().toString())) rows.getChildAt(i).performClick();
        }
        // Robolectric does not launch the picker itself: the request is taken from the shadow, and
        // the picker is built from a copy of its intent.
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PreferenceEditActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(edit.intent, 0).activityInfo.name);
        PreferenceEditActivity picker = Robolectric.buildActivity(PreferenceEditActivity.class, new Intent(edit.intent)).setup().get();
        shownTexts(picker, row);
        ListView list = picker.findViewById(R.id.preference_options_list);
        for (String option : options) {
            // Each wanted option is matched by the list item's value and clicked with
            // performItemClick; an option that matches no item is skipped.
            for (int i = 0; i < list.getCount(); i++) {
                if (option.equals(list.getItemAtPosition(i))) list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        picker.findViewById(R.id.preference_done_button).performClick();
        // Done must finish the picker with RESULT_OK, and its result intent carries the choice
        // back.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result is delivered to the preferences screen by hand, as the result callback would
        // be; the request intent says which request it answers.
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void choicesPickedForTwoPreferencesAreStored() {
        Intent intent = new Intent(PreferenceIntents.getViewAction(RuntimeEnvironment.getApplication()));
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        // Home and Jewels join a selection that already holds Angels, so the stored array becomes
        // the three names in that order.
        pick(screen, "Favourite categories", "Home", "Jewels");
        waitFor(() -> selected("favourite_categories").equals("[\"Angels\",\"Home\",\"Jewels\"]"));
        // The second pick starts only after the first is stored, and a single chosen store gives a
        // one-element array.
        pick(screen, "Favourite store", "Milano");
        waitFor(() -> selected("favourite_store").equals("[\"Milano\"]"));
    }

    /**
     * The selection comes back as JSON text, so callers compare whole arrays, order and quotes
     * included.
     */
    private static String selected(String preference) {
        return server.store.member(1).getAsJsonObject("preferences").getAsJsonObject(preference).get("selected").toString();
    }
}
