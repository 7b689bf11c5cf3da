/*
 * Drives the Earn points screens as a member would and checks the back end's store after each
 * action. Every test logs in first, then opens a challenge by id or taps its row in the list. It
 * answers through the real widgets, web views or bridge methods, then reads the stored answer and
 * the points balance. Several helpers share one pattern: next pops the intent a screen has just
 * started and opens it, so each started screen must be taken once and in order. Tests that change
 * the store's challenges or metadata restore them in finally blocks.
 */
package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinevel.challenge.ui.profile.ProfileAttributeAdapter;
import com.prinevel.profile.ui.views.ProfileListEditText;
import com.prinevel.thun.earnPoints.challenges.EarnPointsActivity;
import com.prinevel.thun.earnPoints.challenges.EarnPointsDetailsActivity;
import com.prinevel.thun.earnPoints.game.JavascriptGameActivity;
import com.prinevel.thun.earnPoints.productVoting.ProductVotingChallengeActivity;
import com.prinevel.thun.earnPoints.responses.ChallengeResponsesListActivity;
import com.prinevel.thun.earnPoints.social.InstagramResponseActivity;
import com.prinevel.thun.vouchers.ar.ARChallengeResponsesListActivity;
import com.prinevel.thun.vouchers.ar.ArExperiencesActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** Earning points: a challenge answered from its screen is stored and paid by the back end. */
public class EarnPointsScreensTest extends AppTest {

    @Before
    public void logIn() {
        // Login must return null before any screen opens; every test here assumes a logged-in
        // member.
        assertNull(login(EMAIL, PASSWORD));
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The screen that the given one has just started, checked to be of the given type and opened. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric hands out each started intent once, so a second call for the same start
        // finds the next intent or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static EarnPointsDetailsActivity detail(int challengeId) {
        // Opens the detail screen straight from its challenge id, skipping the list.
        Intent intent = new Intent().putExtra("CHALLENGE_ID", challengeId);
        return Robolectric.buildActivity(EarnPointsDetailsActivity.class, intent).setup().get();
    }

    /** The Earn points row with this heading, scrolling the list to it; null when there is none. */
    private static View row(EarnPointsActivity list, String heading) {
        // Item count above one means the list holds more than its first item, so rows have arrived
        // from the back end.
        RecyclerView rows = (RecyclerView) shown(root(list), R.id.content_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Only bound rows are children of the RecyclerView, so each position is scrolled into
            // view and shown is run again on the list before its children are read.
            rows.scrollToPosition(i);
            shown(root(list), R.id.content_view);
            for (int c = 0; c < rows.getChildCount(); c++) {
                // A heading must end a TextView's text, because texts adds a newline after each
                // text. "Invite a friend" therefore does not match a heading that only starts with
                // it.
                if (texts(rows.getChildAt(c)).contains(heading + "\n")) {
                    return rows.getChildAt(c);
                }
            }
        }
        // Null after the whole list is scanned lets a test assert that a challenge is gone.
        return null;
    }

    /** Taps the Earn points row with this heading and opens its detail. */
    private static EarnPointsDetailsActivity openRow(EarnPointsActivity list, String heading) {
        row(list, heading).performClick();
        return next(list, EarnPointsDetailsActivity.class);
    }

    private static DialogFragment dialog(FragmentActivity screen, String tag) {
        // A one-element array carries the result out of the lambda, which may only capture
        // effectively final variables.
        DialogFragment[] found = new DialogFragment[1];
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // some screens wait before the dialog
            return (found[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)) != null;
        });
        return found[0];
    }

    private static JsonObject answer(int challengeId) {
        // Looks only at member 1's responses. Null means no answer for that challenge is stored
        // yet, which tests use as a polling condition.
        return server.store.rowsOf("challenge_responses", server.store.member(1)).stream()
                .filter(r -> r.get("challenge_id").getAsInt() == challengeId).findAny().map(r -> r.getAsJsonObject("answer")).orElse(null);
    }

    private static String texts(View view) {
        // Each TextView adds its text and a newline. Groups add their children's text depth first,
        // and any other view adds nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void answeringTheSurveyPaysItsPointsAndTakesItOffTheList() {
        // Member 1 is the member the tests log in as, so the store's balance for this member is
        // the one the app pays into.
        JsonObject mario = server.store.member(1);
        long before = server.store.balance(mario, "points");
        EarnPointsDetailsActivity screen = detail(2006);
        View root = root(screen);

        RecyclerView options = (RecyclerView) shown(root, R.id.multiple_choice_list);
        // The options come from the back end, so the first one can only be tapped once rows are
        // bound.
        waitFor(() -> options.getChildCount() > 0);
        options.getChildAt(0).performClick();
        shown(root, R.id.submit_button).performClick();       // continue: the rating starts at its minimum
        shown(root, R.id.rating_bar);
        root.findViewById(R.id.submit_button).performClick(); // continue
        ((EditText) shown(root, R.id.text_survey_edit_text)).setText("More angels");
        View submit = root.findViewById(R.id.submit_button);
        // Submit must be enabled once the text step has input, or the click below would send
        // nothing.
        assertTrue(submit.isEnabled());
        submit.performClick();

        // Waiting on the balance, not on the dialog, makes sure the server has paid before the
        // stored answer is read.
        waitFor(() -> server.store.balance(mario, "points") != before);
        String items = answer(2006).get("items").toString();
        // The first option's choice is expected to be stored as its item and value ids, with the
        // typed text alongside it; the message shows the stored items if the check fails.
        assertTrue(items, items.contains("{\"id\":2501,\"value\":2601}") && items.contains("More angels"));
        assertEquals(before + 80, server.store.balance(mario, "points"));
        DialogFragment done = dialog(screen, "challenge_completed_dialog");
        TextView balance = (TextView) shown(done.getDialog().getWindow().getDecorView(), R.id.new_balance_text_view);
        // The dialog shows the new total first, so with a balance of 100 it must start with "180
        // ".
        assertTrue(balance.getText().toString(), balance.getText().toString().startsWith((before + 80) + " "));
        EarnPointsActivity list = Robolectric.buildActivity(EarnPointsActivity.class).setup().get();
        // Finding another challenge first proves the list has loaded, so the missing survey means
        // it was taken off rather than not yet shown.
        assertNotNull(row(list, "Invite a friend"));
        assertNull(row(list, "Quick survey"));
    }

    @Test
    public void aGenericChallengeWithoutItsTypeIsListedWithTheOthers() {
        // Copies an existing challenge so every field but the id, heading and now-empty response
        // setting is one the list already shows.
        JsonObject untyped = server.store.find("challenges", 2011).deepCopy();
        untyped.addProperty("id", 2099);
        untyped.addProperty("heading", "Untyped");
        untyped.add("response_setting", new JsonObject());
        server.store.list("challenges").add(untyped);
        try {
            EarnPointsActivity list = Robolectric.buildActivity(EarnPointsActivity.class).setup().get();
            assertNotNull(row(list, "Invite a friend"));
            assertNotNull(row(list, "Untyped"));
        } finally {
            // Removes the copy even when an assertion fails, so later tests see the challenge list
            // as before.
            server.store.list("challenges").remove(untyped);
        }
    }

    @Test
    public void aProfileRowShownAgainForAnotherAttributeWritesOnlyIntoThatAttribute() {
        // Keeps the original attributes so the finally block can put them back.
        JsonObject setting = server.store.find("challenges", 2004).getAsJsonObject("response_setting");
        JsonElement given = setting.get("attributes");
        setting.add("attributes", JsonParser.parseString("[{\"name\": \"mailing_street\", \"type\": \"string\"},"
                + " {\"name\": \"mailing_city\", \"type\": \"string\"}]"));
        List<JsonObject> listed = server.store.rows("profile_metadata").stream()
                .filter(m -> m.get("name").getAsString().matches("mailing_(street|city)")).collect(Collectors.toList());
        // Giving both mailing fields a list domain makes their rows list editors, which the cast
        // below relies on.
        listed.forEach(m -> m.add("domain", JsonParser.parseString("{\"list\": [{\"Bolzano\": \"Bolzano\"}, {\"Milano\": \"Milano\"}]}")));
        try {
            RecyclerView rows = (RecyclerView) shown(root(detail(2004)), R.id.recycler_content_view);
            // Two children means both attribute rows are bound, street at position 0 and city at
            // position 1.
            waitFor(() -> rows.getChildCount() == 2);
            ProfileAttributeAdapter adapter = (ProfileAttributeAdapter) rows.getAdapter();
            ProfileAttributeAdapter.ProfileViewHolder holder = (ProfileAttributeAdapter.ProfileViewHolder) rows.findViewHolderForAdapterPosition(0);
            // The holder was first bound to the street and is now bound to the city. Text typed
            // into it must therefore reach only the city's entry.
            adapter.bindViewHolder(holder, 1); // as the list does when the street's row scrolls out and the city's in
            ((ProfileListEditText) holder.editView).mEditText.setText("Milano");
            // The street entry staying null shows the first binding's listener no longer writes
            // into it.
            assertNull(adapter.getDataList().get(0).getValue());
            assertEquals("Milano", adapter.getDataList().get(1).getValue());
        } finally {
            // Puts the attributes back and drops the added domains, so the shared store is
            // unchanged for other tests.
            setting.add("attributes", given);
            listed.forEach(m -> m.remove("domain"));
        }
    }

    @Test
    public void theCompletedButtonAndARowOpenTheirScreensAndTwoVotingCardsArePaid() {
        // Reads the balance as a double, so the checks below compare with a delta of zero.
        double before = balance();
        EarnPointsActivity list = Robolectric.buildActivity(EarnPointsActivity.class).setup().get();
        shown(root(list), R.id.content_view);
        // The completed-challenges screen must be started and popped here, so that openRow's next
        // reads the detail intent rather than this one.
        list.findViewById(R.id.show_complete_button).performClick();
        next(list, ChallengeResponsesListActivity.class);
        EarnPointsDetailsActivity detail = openRow(list, "Vote the new angel");
        shown(root(detail), R.id.action_button).performClick();

        ProductVotingChallengeActivity voting = next(detail, ProductVotingChallengeActivity.class);
        shown(root(voting), R.id.product_yes_button).performClick();
        // The card stack must have been laid out with a height, or the votes would go to cards
        // that are not on screen.
        assertTrue(voting.findViewById(R.id.card_stack_view).getHeight() > 0);
        shown(root(voting), R.id.product_no_button).performClick(); // the second card
        waitFor(() -> answer(2007) != null);
        // One yes and one no give two stored items, one per card, in the order voted.
        assertEquals("[{\"id\":2504,\"value\":2605},{\"id\":2505,\"value\":2606}]", answer(2007).get("items").toString());
        // Two voting cards together pay 20 points.
        assertEquals(before + 20, balance(), 0);
    }

    @Test
    public void theFacebookShareAndTheInstagramFollowSignInAndArePaid() {
        double before = balance();
        EarnPointsActivity list = Robolectric.buildActivity(EarnPointsActivity.class).setup().get();
        EarnPointsDetailsActivity facebook = openRow(list, "Share Thun on Facebook");
        // One tap does the whole share flow, so the completion dialog appearing is the sign that
        // it has finished.
        shown(root(facebook), R.id.submit_button).performClick(); // signs in, shares, submits
        dialog(facebook, "challenge_completed_dialog");
        // Facebook pays 50; the Instagram check below expects 80 in total, so following on
        // Instagram pays 30.
        assertEquals(before + 50, balance(), 0);

        EarnPointsDetailsActivity instagram = openRow(list, "Follow Thun on Instagram");
        shown(root(instagram), R.id.submit_button).performClick();
        InstagramResponseActivity follow = next(instagram, InstagramResponseActivity.class);
        WebView account = follow.findViewById(R.id.web_view);
        // Makes the account page's client callbacks run as if loads succeed, so the screen can go
        // on to its sign-in step.
        shadowOf(account).performSuccessfulPageLoadClientCallbacks(); // its pages will load
        WebView signIn = (WebView) dialog(follow, "tag").getView();
        Menu menu = ((Toolbar) follow.findViewById(R.id.toolbar)).getMenu();
        // The complete action stays hidden until the member has signed in to Instagram.
        assertFalse(menu.findItem(R.id.complete_action_item).isVisible());
        // Hands the sign-in web view the app's callback URL with a token, as the Instagram sign-in
        // would after approval.
        shadowOf(signIn).getWebViewClient().shouldOverrideUrlLoading(signIn, "thunapp://instagram/callback#access_token=ig-1");
        // After sign-in the account page loads the profile to follow.
        assertEquals("https://www.instagram.com/thun_official", shadowOf(account).getLastLoadedUrl());
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the toolbar redraws its menu on the next frame
            return menu.findItem(R.id.complete_action_item).isVisible();
        });
        // Selects the menu item as the toolbar would on a tap.
        follow.onOptionsItemSelected(menu.findItem(R.id.complete_action_item));
        dialog(follow, "challenge_completed_dialog");
        assertEquals(before + 80, balance(), 0);
    }

    @Test
    public void theGamePagePlaysThroughTheBridgeAndTheDialogShowsWhatWasPaid() throws Exception {
        double before = balance();
        EarnPointsDetailsActivity detail = detail(2003);
        shown(root(detail), R.id.submit_button).performClick();
        JavascriptGameActivity game = next(detail, JavascriptGameActivity.class);
        WebView web = game.findViewById(R.id.web_view);
        // The game loads from the app's assets, so dropping the asset URL prefix gives the path
        // for AssetManager.open.
        try (InputStream page = game.getAssets().open(shadowOf(web).getLastLoadedUrl().replace("file:///android_asset/", ""))) {
            // The page must call the bridge's submitChallenge, or the reflective call below would
            // not match what the game really does.
            assertTrue(new String(page.readAllBytes()).contains("mobile.submitChallenge()"));
        }

        Object mobile = shadowOf(web).getJavascriptInterface("mobile");
        Method submit = mobile.getClass().getMethod("submitChallenge"), showResult = mobile.getClass().getMethod("showResult");
        // The interface object's class may not be public, so its methods are made accessible
        // before they are invoked.
        submit.setAccessible(true);
        showResult.setAccessible(true);
        submit.invoke(mobile); // as the page's button does
        // The bridge answers the page by loading a javascript URL that calls the game's submit
        // callback, so that load marks the server round trip as done.
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:Stellar.game.didSubmitChallenge("));
        showResult.invoke(mobile); // as the page does on that answer
        View done = dialog(game, "challenge_completed_dialog").getDialog().getWindow().getDecorView();
        shown(done, R.id.new_balance_text_view);
        // Whatever the game paid is read back from the balance. For example, 120 before and 170
        // after gives 50, and the dialog must show "50 points" on a line of its own.
        long paid = (long) (balance() - before);
        assertTrue(texts(done), paid > 0 && texts(done).contains("\n" + paid + " points\n"));
    }

    @Test
    public void checkingInAtTheNearestStorePaysItsPoints() {
        Application app = RuntimeEnvironment.getApplication();
        // The check-in screen needs location permission before it looks for the nearest store.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location verona = new Location(LocationManager.GPS_PROVIDER);
        verona.setLatitude(45.4385);
        verona.setLongitude(10.9917);
        // Gives the fix the current time, so the screen takes it as a fresh reading.
        verona.setTime(System.currentTimeMillis());
        double before = balance();
        EarnPointsDetailsActivity detail = detail(2008);
        TextView[] shop = new TextView[1];
        waitFor(() -> {
            // The location is sent again on every poll, since a fix sent before the screen starts
            // listening would be missed.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(verona);
            shop[0] = detail.findViewById(R.id.shop_text_view);
            return shop[0] != null && shop[0].getText().length() > 0;
        });
        // The Verona coordinates are expected to resolve to that store's address.
        assertEquals("Via Mazzini 40, Verona", shop[0].getText().toString());

        shown(root(detail), R.id.submit_button).performClick();
        waitFor(() -> answer(2008) != null);
        // The answer stores the id of the store the member checked in at.
        assertEquals("402", answer(2008).get("location_id").getAsString());
        assertEquals(before + 60, balance(), 0);
        dialog(detail, "challenge_completed_dialog");
    }

    @Test
    public void inviteAFriendShowsAndSharesTheMembersCode() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Send";
        Application app = RuntimeEnvironment.getApplication();
        // Registers one app for plain-text sends, so the share intent resolves when the chooser
        // starts.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        EarnPointsDetailsActivity detail = detail(2011);
        TextView code = (TextView) shown(root(detail), R.id.earn_member_code);
        assertEquals("Share your code MARIO2026 with a friend", code.getText().toString());

        detail.findViewById(R.id.share_referral).performClick();
        // The started activity is a chooser; the share itself is the intent inside its
        // EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join the Thun club with my code MARIO2026", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFriendsCodeEnteredFromTheListIsPaid() {
        // Gives member 2 a referral code for member 1 to enter.
        server.store.member(2).add("referral_codes", JsonParser.parseString("[\"GIULIA90\"]"));
        double before = balance();
        EarnPointsActivity list = Robolectric.buildActivity(EarnPointsActivity.class).setup().get();
        EarnPointsDetailsActivity detail = openRow(list, "Sign up with a friend's code");
        ((EditText) shown(root(detail), R.id.referral_code_edit_text)).setText("giulia90");
        detail.findViewById(R.id.submit_code_button).performClick();
        waitFor(() -> answer(2010) != null);
        // A friend's code pays 100 points.
        assertEquals(before + 100, balance(), 0);
    }

    @Test
    public void anArHostMessageCompletesItsChallengeAndTheArListShowsIt() {
        double before = balance();
        ActivityController<ArExperiencesActivity> ar = Robolectric.buildActivity(ArExperiencesActivity.class).setup();
        // Delivers a host message naming challenge 2012 to the running AR screen, as a new intent
        // would.
        ar.newIntent(new Intent().putExtra("message", "{\"id\":2012}"));
        View done = dialog(ar.get(), "ar_dialog").getDialog().getWindow().getDecorView();
        // The reward line must start with the new total, 30 points more than before.
        waitFor(() -> texts(shown(done, R.id.reward_text_view)).startsWith((long) (before + 30) + " "));
        // Drawing the dialog into a full-screen bitmap runs its drawing code, including the
        // banner.
        done.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))); // with its curved banner

        ar.get().findViewById(R.id.show_complete_button).performClick();
        shownTexts(next(ar.get(), ARChallengeResponsesListActivity.class), "Find the AR angel");
    }
}
