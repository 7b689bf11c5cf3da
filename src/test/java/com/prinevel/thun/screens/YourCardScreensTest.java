package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevel.thun.activities.ThunActivitiesActivity;
import com.prinevel.thun.card.YourCardActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** The member's card and the points history it leads to. */
public class YourCardScreensTest extends AppTest {

    @Before
    public void logIn() {
        assertNull(login(EMAIL, PASSWORD));
    }

    /** Lets requests answer and lays the screen out until its texts hold expected; returns them. */
    private static String shownTexts(Activity activity, String expected) {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            texts.setLength(0);
            collect(root, texts);
            return texts.toString().contains(expected);
        });
        return texts.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void cardShowsNameBarcodeAndPointsAndLeadsToTheHistory() {
        Activity card = Robolectric.buildActivity(YourCardActivity.class).setup().get();
        shownTexts(card, "Mario Rossi");
        shownTexts(card, "8001234567890");
        shownTexts(card, "1250 points");

        card.findViewById(R.id.historical_points_text_view).performClick();
        Intent next = Shadows.shadowOf(card).getNextStartedActivity();
        assertEquals(ThunActivitiesActivity.class.getName(), next.getComponent().getClassName());
        String history = shownTexts(Robolectric.buildActivity(ThunActivitiesActivity.class, next).setup().get(),
                "Purchase online");
        assertTrue(history, history.contains("Purchase in store Bolzano"));
        assertTrue(history, !history.contains("Purchase in store Milano"));
    }
}
