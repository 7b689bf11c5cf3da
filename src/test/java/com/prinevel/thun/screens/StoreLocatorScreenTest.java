package com.prinevel.thun.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.thun.stores.StoreLocatorActivity;
import com.prinevel.thun.stores.detail.StoreDetailActivity;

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

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void theNearestStoresComeFirstAndOneBecomesTheFavourite() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location verona = new Location(LocationManager.GPS_PROVIDER);
        verona.setLatitude(45.44);
        verona.setLongitude(10.99);
        verona.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, verona);
        StoreLocatorActivity locator = Robolectric.buildActivity(StoreLocatorActivity.class).setup().get();
        StringBuilder shown = new StringBuilder();
        waitFor(() -> {
            layOut(locator);
            RecyclerView rows = findList(locator.findViewById(R.id.stores_container));
            shown.setLength(0);
            for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                shown.append(((TextView) rows.getChildAt(i).findViewById(R.id.shop_text_view)).getText()).append('\n');
            }
            return shown.toString().contains("Roma");
        });
        assertEquals("Via Mazzini 40, Verona\nVia dei Portici 12, Bolzano\nCorso Vittorio Emanuele 5, Milano\n"
                + "Via del Corso 100, Roma\n", shown.toString());

        findList(locator.findViewById(R.id.stores_container)).getChildAt(0).performClick();
        Intent detail = shadowOf(locator).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(),
                locator.getPackageManager().resolveActivity(detail, 0).activityInfo.name);
        StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class, detail).setup().get();
        waitFor(() -> store.findViewById(R.id.favorite_button).getVisibility() == View.VISIBLE);
        store.findViewById(R.id.favorite_button).performClick();
        waitFor(() -> server.store.member(1).has("place_integration_id")
                && "ST-VR01".equals(server.store.member(1).get("place_integration_id").getAsString()));
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
