/*
 * Logs in and asks for places within 200 km of a point. It then checks the total, which store
 * comes first, that distances never decrease down the list, that the unit comes back as km and
 * that the third place is still inside the radius.
 */
package com.prinevel.locations.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import it.thun.app.THUN.testing.AppTest;

public class StellarPlacesTest extends AppTest {

    @Test
    public void nearbyPlacesComeBackNearestFirst() {
        assertNull(login(EMAIL, PASSWORD));
        AtomicReference<StellarPlaces.Model.Places> result = new AtomicReference<>();
        // Verona: the Verona store first, then Bolzano and Milano; Roma is beyond 200 km.
        StellarPlaces.getNearbyPlaces(1, 45.44, 10.99, 200, "km", new StellarPlaces.PlacesReceivedListener() {
            @Override
            public void success(StellarPlaces.Model.Places places) {
                result.set(places);
            }

            @Override
            public void failure(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> result.get() != null);

        List<StellarPlaces.Model.Place> places = result.get().getPlaces();
        assertEquals(3, result.get().getTotalEntries());
        assertEquals("Thun Verona", places.get(0).getName());
        // Compares each neighbouring pair, so any place out of order fails, while equal distances
        // pass.
        for (int i = 1; i < places.size(); i++) {
            assertTrue(places.get(i - 1).getDistance() <= places.get(i).getDistance());
        }
        assertEquals("km", places.get(0).getDistanceUnit());
        // The farthest of the three must still be under the 200 km that was asked for.
        assertTrue(places.get(2).getDistance() < 200);
    }
}
