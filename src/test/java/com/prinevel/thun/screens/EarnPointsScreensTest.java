package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.prinevel.thun.earnPoints.challenges.EarnPointsActivity;
import com.prinevel.thun.earnPoints.challenges.EarnPointsDetailsActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** Earning points: a challenge answered from its detail screen is stored and paid by the back end. */
public class EarnPointsScreensTest extends AppTest {

    @Before
    public void logIn() {
        assertNull(login(EMAIL, PASSWORD));
    }

    /** Lets requests answer and lays the screen out until the view with this id is shown. */
    private static View shown(View root, int id) {
        View[] found = new View[1];
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            found[0] = root.findViewById(id);
            return found[0] != null && found[0].isShown();
        });
        return found[0];
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void answeringTheSurveyPaysItsPointsAndTakesItOffTheList() {
        JsonObject mario = server.store.member(1);
        long before = server.store.balance(mario, "points");
        Intent intent = new Intent().putExtra("CHALLENGE_ID", 2006);
        EarnPointsDetailsActivity screen = Robolectric.buildActivity(EarnPointsDetailsActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();

        RecyclerView options = (RecyclerView) shown(root, R.id.multiple_choice_list);
        waitFor(() -> options.getChildCount() > 0);
        options.getChildAt(0).performClick();
        shown(root, R.id.submit_button).performClick();       // continue: the rating starts at its minimum
        shown(root, R.id.rating_bar);
        root.findViewById(R.id.submit_button).performClick(); // continue
        ((EditText) shown(root, R.id.text_survey_edit_text)).setText("More angels");
        View submit = root.findViewById(R.id.submit_button);
        assertTrue(submit.isEnabled());
        submit.performClick();

        waitFor(() -> server.store.balance(mario, "points") != before);
        String items = server.store.rowsOf("challenge_responses", mario).stream()
                .filter(r -> r.get("challenge_id").getAsInt() == 2006).findAny().get()
                .getAsJsonObject("answer").get("items").toString();
        assertTrue(items, items.contains("{\"id\":2501,\"value\":2601}") && items.contains("More angels"));
        assertEquals(before + 80, server.store.balance(mario, "points"));
        DialogFragment[] done = new DialogFragment[1];
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the survey waits 3 s before the dialog
            return (done[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("challenge_completed_dialog")) != null;
        });
        TextView balance = (TextView) shown(done[0].getDialog().getWindow().getDecorView(), R.id.new_balance_text_view);
        assertTrue(balance.getText().toString(), balance.getText().toString().startsWith((before + 80) + " "));
        View list = Robolectric.buildActivity(EarnPointsActivity.class).setup().get().getWindow().getDecorView();
        shown(list, R.id.prize_text_view);
        assertTrue(texts(list).contains("Share Thun on Facebook"));
        assertFalse(texts(list).contains("Quick survey"));
    }
}
