/*
 * Drives the store locator under Robolectric with a faked GPS fix and checks list order, filters,
 * store detail and map pins against the test server's four stores. openAt grants location
 * permission, sets the last known GPS location and builds the locator; rowsUntil then polls the
 * laid-out list until its addresses end with the expected last one and returns them one per line.
 * Each following screen (detail, filters, map) is built from the intent the previous screen
 * started, and the filter result is passed back by hand with receiveResult.
 */
package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prinevel.thun.stores.StoreLocatorActivity;
import com.prinevel.thun.stores.detail.StoreDetailActivity;
import com.prinevel.thun.stores.filter.FiltersActivity;
import com.prinevel.thun.stores.map.StoreMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import it.thun.app.THUN.R;
import it.thun.app.THUN.testing.AppTest;

/** The store locator lists the stores nearest the member first; one of them becomes the favourite. */
public class StoreLocatorScreenTest extends AppTest {

    @Before
    public void logIn() {
        assertNull(login(EMAIL, PASSWORD));
    }

    /** Opens the store locator with the device at the given place. */
    private static StoreLocatorActivity openAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted before the activity is built, so the locator can read the location
        // as soon as it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // Only the last known location is set; the locator is expected to read it when it opens.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return Robolectric.buildActivity(StoreLocatorActivity.class).setup().get();
    }

    /** Waits until the listed addresses end with the given one and returns them, a line each. */
    private static String rowsUntil(StoreLocatorActivity locator, String last) {
        StringBuilder shown = new StringBuilder();
        waitFor(() -> {
            layOut(locator);
            // The list may not exist yet; a null list leaves the text empty and the condition
            // false, so polling goes on.
            RecyclerView rows = findList(locator.findViewById(R.id.stores_container));
            // Clearing the builder each poll keeps only the latest attempt's rows, which is what
            // the caller gets back.
            shown.setLength(0);
            for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                shown.append(((TextView) rows.getChildAt(i).findViewById(R.id.shop_text_view)).getText()).append('\n');
            }
            // Matching the ending with its newline means the expected address must be the last row
            // shown, not just a prefix of one.
            return shown.toString().endsWith(last + "\n");
        });
        return shown.toString();
    }

    @Test
    public void theNearestStoresComeFirstAndOneBecomesTheFavourite() {
        // The fix is beside Verona, so Verona comes first and the others follow by distance:
        // Bolzano, Milano, Roma.
        StoreLocatorActivity locator = openAt(45.44, 10.99);
        assertEquals("Via Mazzini 40, Verona\nVia dei Portici 12, Bolzano\nCorso Vittorio Emanuele 5, Milano\n"
                + "Via del Corso 100, Roma\n", rowsUntil(locator, "Via del Corso 100, Roma"));

        // Row 0 is the nearest store, Verona, whose detail is opened.
        findList(locator.findViewById(R.id.stores_container)).getChildAt(0).performClick();
        Intent detail = shadowOf(locator).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(),
                locator.getPackageManager().resolveActivity(detail, 0).activityInfo.name);
        StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class, detail).setup().get();
        // The favourite button becomes visible only once the store loads, so it is waited for
        // before the click.
        waitFor(() -> store.findViewById(R.id.favorite_button).getVisibility() == View.VISIBLE);
        store.findViewById(R.id.favorite_button).performClick();
        // has is checked first because place_integration_id is absent until a favourite is stored.
        waitFor(() -> server.store.member(1).has("place_integration_id")
                && "ST-VR01".equals(server.store.member(1).get("place_integration_id").getAsString()));
    }

    /** A store type and a service narrow the list; the shop's detail shows its vouchers and refreshes. */
    @Test
    public void twoFiltersNarrowTheListAndTheShopShowsAndRefreshesItsVouchers() {
        // The fix is beside Bolzano, which becomes the first row.
        StoreLocatorActivity locator = openAt(46.49, 11.35);
        // The full list must load first, so the filter result lands on a list showing all four
        // stores.
        rowsUntil(locator, "Via del Corso 100, Roma");
        locator.findViewById(R.id.filters_button).performClick();
        Intent request = shadowOf(locator).getNextStartedActivity();
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, request).setup().get();
        RecyclerView types = filters.findViewById(R.id.types_recycler_view);
        waitFor(() -> types.getChildCount() > 0);
        // The first store type and the first service are picked; together they leave Bolzano and
        // Milano, nearest first.
        types.getChildAt(0).performClick();
        ((RecyclerView) filters.findViewById(R.id.services_recycler_view)).getChildAt(0).performClick();
        shadowOf(filters).clickMenuItem(R.id.action_apply);
        // The filter screen's result intent is delivered to the locator by hand, as the result
        // callback would be.
        shadowOf(locator).receiveResult(request, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        assertEquals("Via dei Portici 12, Bolzano\nCorso Vittorio Emanuele 5, Milano\n",
                rowsUntil(locator, "Corso Vittorio Emanuele 5, Milano"));

        findList(locator.findViewById(R.id.stores_container)).getChildAt(0).performClick();
        StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class,
                shadowOf(locator).getNextStartedActivity()).setup().get();
        shownTexts(store, "Vouchers in this shop\n");
        RecyclerView vouchers = store.findViewById(R.id.event_fragment).findViewById(R.id.content_view);
        // A height above zero shows the shop's voucher list was laid out with rows.
        assertTrue(vouchers.getHeight() > 0);
        SwipeRefreshLayout refresh = store.findViewById(R.id.swipe_refresh_layout);
        // The spinner is turned on by hand and onRefresh called directly in place of a swipe; the
        // spinner turning off marks the reload as done.
        refresh.setRefreshing(true);
        store.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        // After the refresh the page must still show the voucher and the shop's address.
        assertTrue(shownTexts(store, "Free gift wrap").contains("Via dei Portici 12, Bolzano"));
    }

    /** The map pins every store inside its view; a tapped pin opens that store, whose page pins it in the middle. */
    @Test
    public void theMapPinsEveryStoreAndATappedPinOpensItsStore() {
        StoreLocatorActivity locator = openAt(46.49, 11.35);
        rowsUntil(locator, "Via del Corso 100, Roma");
        locator.findViewById(R.id.map_button).performClick();
        StoreMapActivity map = Robolectric.buildActivity(StoreMapActivity.class,
                shadowOf(locator).getNextStartedActivity()).setup().get();
        ViewGroup pins = map.findViewById(R.id.map);
        // One pin per store gives four children in the map view.
        waitFor(() -> pins.getChildCount() == 4);
        Intent milano = null;
        for (int i = 0; i < 4; i++) {
            View pin = pins.getChildAt(i);
            // Each pin's bounds must lie inside the map view, so no store is drawn off screen.
            assertTrue(pin.getX() >= 0 && pin.getX() + pin.getWidth() <= pins.getWidth()
                    && pin.getY() >= 0 && pin.getY() + pin.getHeight() <= pins.getHeight());
            pin.performClick();
            Intent opened = shadowOf(map).getNextStartedActivity();
            // Each pin tap starts a detail intent; the one whose place extra mentions Milano is
            // kept for the next step.
            if (opened.getStringExtra("place").contains("Milano")) milano = opened;
        }
        StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class, milano).setup().get();
        ViewGroup storeMap = store.findViewById(R.id.map);
        waitFor(() -> storeMap.getChildCount() == 1);
        View pin = storeMap.getChildAt(0);
        // The store page's single pin must be centred horizontally: its centre within 1 pixel of
        // half the map width.
        assertEquals(storeMap.getWidth() / 2f, pin.getX() + pin.getWidth() / 2f, 1);
    }
}
