package com.prinevel.thun.screens;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevel.thun.earnPoints.challenges.EarnPointsActivity;
import com.prinevel.thun.messages.MessagesListActivity;
import com.prinevel.thun.vouchers.VouchersActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import it.thun.app.THUN.testing.AppTest;

/** The logged-in member's lists, each opened as the app opens it and filled from the back end. */
public class MemberListsScreensTest extends AppTest {

    @Before
    public void logIn() {
        assertNull(login(EMAIL, PASSWORD));
    }

    /** Starts the screen, lets its requests answer, lays it out and returns its visible texts. */
    private static String shownTexts(Class<? extends Activity> screen, String expected) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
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
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void earnPointsListsTheChallengesToEarnFrom() {
        String texts = shownTexts(EarnPointsActivity.class, "Share Thun on Facebook");
        assertTrue(texts, texts.contains("50points"));
    }

    @Test
    public void messagesListsTheMembersOwnMessagesNewestFirst() {
        String texts = shownTexts(MessagesListActivity.class, "Christmas is here");
        assertTrue(texts, texts.indexOf("Your voucher") < texts.indexOf("Christmas is here"));
        assertTrue(texts, !texts.contains("Welcome to the club"));
    }

    @Test
    public void vouchersListsTheTierDiscounts() {
        String texts = shownTexts(VouchersActivity.class, "5 euro discount");
        assertTrue(texts, texts.contains("10 euro discount"));
    }
}
