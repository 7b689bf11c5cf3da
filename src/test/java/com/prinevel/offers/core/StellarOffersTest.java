/*
 * Logs in, reads offer 2203 and expects it unclipped, clips it, then reads it again and expects it
 * clipped. The change is thus checked on a fresh read from the server and not only through the
 * success callback. The offer helper wraps refreshOffer and waits until the model arrives.
 */
package com.prinevel.offers.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import com.prinevel.corekit.models.responses.StellarSuccessResponse;

import it.thun.app.THUN.testing.AppTest;

public class StellarOffersTest extends AppTest {

    @Test
    public void aClippedOfferReadsBackClipped() {
        assertNull(login(EMAIL, PASSWORD));
        // Checked first, so the clipped state read later can only come from this test's call.
        assertFalse(offer(2203).isClipped());

        AtomicReference<String> done = new AtomicReference<>();
        StellarOffers.setOfferAsClipped(2203, new StellarOffers.OfferResponseSuccessListener() {
            @Override
            public void success(StellarSuccessResponse data) {
                // Success is recorded as an empty string, so done holds either that or the failure
                // text, which the assertEquals below then prints.
                done.set("");
            }

            @Override
            public void failure(String message) {
                done.set(message);
            }
        });
        waitFor(() -> done.get() != null);
        assertEquals("", done.get());
        assertTrue(offer(2203).isClipped());
    }

    private static StellarOffers.Model.Offer offer(int id) {
        AtomicReference<StellarOffers.Model.Offer> offer = new AtomicReference<>();
        StellarOffers.refreshOffer(id, false, new StellarOffers.OfferReceivedListener() {
            @Override
            public void success(StellarOffers.Model.Offer data) {
                offer.set(data);
            }

            @Override
            public void failure(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> offer.get() != null);
        return offer.get();
    }
}
