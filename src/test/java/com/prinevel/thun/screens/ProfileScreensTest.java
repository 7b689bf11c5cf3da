package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.prinevel.preferences.ui.PreferencesActivity;
import com.prinevel.thun.profile.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.sdk.ActionIntents.PreferenceIntents;
import app.sdk.ActionIntents.ProfileViewMode;
import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** The member's own profile and preferences, changed on their screens and stored by the back end. */
public class ProfileScreensTest extends AppTest {

    @Before
    public void logIn() {
        assertNull(login(EMAIL, PASSWORD));
    }

    /** Opens the profile as the home drawer does and returns the first-name field once filled. */
    private static ProfileActivity openProfile() {
        Intent intent = new Intent().putExtra("profile_view_mode_key", ProfileViewMode.EDIT);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        waitFor(() -> firstName(profile).getText().length() > 0);
        return profile;
    }

    private static EditText firstName(ProfileActivity profile) {
        return profile.findViewById(R.id.first_name_edit_text).findViewById(R.id.edit_text);
    }

    @Test
    public void anEditedNameIsSavedAndShownOnReopening() {
        ProfileActivity profile = openProfile();
        assertEquals("Mario", firstName(profile).getText().toString());
        firstName(profile).setText("Marco");
        shadowOf(profile).clickMenuItem(R.id.save);
        waitFor(() -> "Marco".equals(server.store.member(1).get("first_name").getAsString()));
        assertEquals("Marco", firstName(openProfile()).getText().toString());
    }

    @Test
    public void theProfileShowsTheMembersNameAndPhone() {
        Intent intent = new Intent().putExtra("profile_view_mode_key", ProfileViewMode.VIEW);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TextView name = profile.findViewById(R.id.profile_name_text_view);
        waitFor(() -> name.getText().length() > 0);
        assertEquals(server.store.member(1).get("first_name").getAsString() + " Rossi", name.getText().toString());
        assertEquals("+39 333 1234567", ((EditText) profile.findViewById(R.id.mobile_phone_edit_text)
                .findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void aToggledPreferenceIsSavedWhenTheScreenIsLeft() {
        server.store.list("preferences").add(JsonParser.parseString(
                "{\"name\": \"newsletter\", \"label\": \"Newsletter\", \"domain\": {\"list\": [\"Yes\", \"No\"]}}"));
        Intent intent = new Intent(PreferenceIntents.getViewAction(RuntimeEnvironment.getApplication()));
        assertEquals(PreferencesActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return root.findViewById(R.id.preferences_switch) != null;
        });
        Switch toggle = root.findViewById(R.id.preferences_switch);
        assertEquals("Newsletter", toggle.getText().toString());
        toggle.performClick();
        screen.onBackPressed();
        waitFor(screen::isFinishing);
        assertEquals("[\"Yes\"]", server.store.member(1).getAsJsonObject("preferences")
                .getAsJsonObject("newsletter").get("selected").toString());
    }
}
