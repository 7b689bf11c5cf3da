/*
 * Logs the shared member in, waits for the card screen to show the name, barcode number and
 * points, then clicks the history link and opens the history screen from the intent that the click
 * starts.
 */
package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.prinevel.thun.activities.ThunActivitiesActivity;
import com.prinevel.thun.card.YourCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** The member's card and the points history it leads to. */
public class YourCardScreensTest extends AppTest {

    @Before
    public void logIn() {
        // login returns null on success, so a refusal fails here and the assertion shows the
        // server's message.
        assertNull(login(EMAIL, PASSWORD));
    }

    @Test
    public void cardShowsNameBarcodeAndPointsAndLeadsToTheHistory() {
        Activity card = Robolectric.buildActivity(YourCardActivity.class).setup().get();
        shownTexts(card, "Mario Rossi");
        shownTexts(card, "8001234567890");
        shownTexts(card, "1250 points");

        card.findViewById(R.id.historical_points_text_view).performClick();
        // Under Robolectric a click only records the started intent, so the history screen is
        // built by hand from that intent and gets its extras.
        Intent next = Shadows.shadowOf(card).getNextStartedActivity();
        assertEquals(ThunActivitiesActivity.class.getName(), next.getComponent().getClassName());
        String history = shownTexts(Robolectric.buildActivity(ThunActivitiesActivity.class, next).setup().get(),
                "Purchase online");
        assertTrue(history, history.contains("Purchase in store Bolzano"));
        // Each assertion message is the whole shown text, so a failure shows what the screen
        // listed.
        assertTrue(history, !history.contains("Purchase in store Milano"));
    }
}
