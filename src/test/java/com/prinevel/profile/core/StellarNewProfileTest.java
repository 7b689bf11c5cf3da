/*
 * Logs in and sets the favourite store by sending only the place_integration_id field. It then
 * reads the whole profile back through refreshProfile to check that the new value was stored and
 * that a field it did not send kept its value.
 */
package com.prinevel.profile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import com.prinevel.thun.profile.ThunProfile;

import it.thun.app.THUN.testing.AppTest;

public class StellarNewProfileTest extends AppTest {

    @Test
    public void favouriteStoreUpdateReadsBack() {
        assertNull(login(EMAIL, PASSWORD));
        AtomicReference<String> updated = new AtomicReference<>();
        // What the store screen sends when a store is made the favourite.
        StellarNewProfile.updateProfile(Collections.singletonMap("place_integration_id", "ST-VR01"),
                new StellarNewProfile.UpdateProfileSuccessListener() {
                    @Override
                    public void success(StellarNewProfile.Model.MemberAttributes attributes) {
                        // Success is recorded as an empty string, so if the update is refused, the
                        // assertEquals below prints the failure text.
                        updated.set("");
                    }

                    @Override
                    public void failure(String message) {
                        updated.set(message);
                    }
                });
        waitFor(() -> updated.get() != null);
        assertEquals("", updated.get());

        AtomicReference<ThunProfile.Profile> profile = new AtomicReference<>();
        ThunProfile.refreshProfile(new ThunProfile.ThunProfileReceivedListener() {
            @Override
            public void success(ThunProfile.Profile data) {
                profile.set(data);
            }

            @Override
            public void failure(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> profile.get() != null);
        assertEquals("ST-VR01", profile.get().getPlaceIntegrationId());
        // The first name was not in the update, so this checks that the update changed only the
        // field it sent and left the rest of the profile as it was.
        assertEquals("Mario", profile.get().getFirstName());
    }
}
