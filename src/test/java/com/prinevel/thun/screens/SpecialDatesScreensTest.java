/*
 * Walks the four-page add-special-date wizard, checks the answers stored on member 1's profile,
 * then follows the confirmation dialog to the special dates list and waits for the new entry's
 * title. page checks that the pager is on the expected page and returns that page's laid-out
 * fragment view, and choose taps one row of a multiple-choice page. Both rely on the pager having
 * moved on after each click of next, so the answers must be given in page order.
 */
package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinevel.thun.specialdates.add.AddSpecialDateActivity;
import com.prinevel.thun.specialdates.add.SpecialDatePagerAdapter;
import com.prinevel.thun.specialdates.list.SpecialDatesActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** A special date added through the wizard is stored on the profile and listed. */
public class SpecialDatesScreensTest extends AppTest {

    @Before
    public void logIn() {
        assertNull(login(EMAIL, PASSWORD));
    }

    /** The view of the wizard's page, laid out. */
    private static View page(AddSpecialDateActivity wizard, int position) {
        ViewPager pager = wizard.findViewById(R.id.view_pager);
        // Asserting the current item catches a next click that did not advance the wizard before
        // the wrong page is used.
        assertEquals(position, pager.getCurrentItem());
        // Laying out first makes the page's RecyclerView rows exist before choose looks for them.
        layOut(wizard);
        return ((SpecialDatePagerAdapter) pager.getAdapter()).getQuestionFragment(position).getView();
    }

    private static void choose(View page, int row) {
        RecyclerView choices = page.findViewById(R.id.multiple_choice_list);
        // row is an index among the laid-out child views, counted from the top.
        choices.getChildAt(row).performClick();
    }

    @Test
    public void anAddedDateIsStoredAndListed() {
        AddSpecialDateActivity wizard = Robolectric.buildActivity(AddSpecialDateActivity.class).setup().get();
        ViewPager pager = wizard.findViewById(R.id.view_pager);
        // The pager's adapter is set once the questions load, and all four pages are needed.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        View next = wizard.findViewById(R.id.next_button);

        // Tapping the date field opens a DatePickerDialog, so the dialog is taken from the shadow
        // rather than typed into.
        page(wizard, 0).findViewById(R.id.answer_edit_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is stored as month 05 in a_event_date.
        picker.updateDate(2026, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the date callback write into the field before next is pressed.
        ShadowLooper.idleMainLooper();
        next.performClick();
        // The first row on each choice page gives the Birthday and Partner answers in the stored
        // record.
        choose(page(wizard, 1), 0);
        next.performClick();
        choose(page(wizard, 2), 0);
        next.performClick();
        ((EditText) page(wizard, 3).findViewById(R.id.answer_edit_text)).setText("Anna");
        // The last next submits the answers instead of turning a page.
        next.performClick();

        // special_dates is keyed by an id the server assigns, so the test takes the first entry
        // rather than a known key.
        waitFor(() -> server.store.member(1).getAsJsonObject("special_dates").size() > 0);
        JsonObject stored = server.store.member(1).getAsJsonObject("special_dates").entrySet().iterator().next()
                .getValue().getAsJsonObject();
        // Comparing parsed JSON objects makes the check independent of key order and spacing.
        assertEquals(JsonParser.parseString("{\"a_event_date\":\"2026-05-20\",\"b_event_type\":\"Birthday\",\"c_relationship\":\"Partner\","
                + "\"d_celebrator\":\"Anna\"}"), stored);

        // The confirmation dialog is a fragment tagged ar_dialog whose view exists only once it is
        // shown, so both are waited for.
        waitFor(() -> wizard.getSupportFragmentManager().findFragmentByTag("ar_dialog") != null
                && wizard.getSupportFragmentManager().findFragmentByTag("ar_dialog").getView() != null);
        wizard.getSupportFragmentManager().findFragmentByTag("ar_dialog").getView()
                .findViewById(R.id.primary_button).performClick();
        Intent opened = shadowOf(wizard).getNextStartedActivity();
        assertEquals(SpecialDatesActivity.class.getName(), opened.getComponent().getClassName());
        SpecialDatesActivity list = Robolectric.buildActivity(SpecialDatesActivity.class, opened).setup().get();
        // The list fills asynchronously; the title joins the event type and the celebrator's name.
        waitFor(() -> {
            layOut(list);
            TextView title = list.findViewById(R.id.special_date_title);
            return title != null && "Birthday Anna".equals(title.getText().toString());
        });
    }
}
