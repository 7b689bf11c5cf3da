/*
 * Logs in, submits a response to challenge 2001, and checks that the balance rises by 50 and the
 * challenge is no longer respondable. A second submission must fail with the already-completed
 * message. The listener helper puts either the response model or the failure text into one
 * AtomicReference, so each outcome is told apart by its type.
 */
package com.prinevel.challenge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;


import it.thun.app.THUN.testing.AppTest;

public class StellarChallengesTest extends AppTest {

    @Test
    public void aResponseAddsItsPointsAndCannotBeSentTwice() {
        assertNull(login(EMAIL, PASSWORD));
        double before = balance();

        AtomicReference<Object> result = new AtomicReference<>();
        StellarChallenges.submitChallengeResponse(2001, "", listener(result));
        waitFor(() -> result.get() != null);
        StellarChallenges.Model.ChallengeResponse response = (StellarChallenges.Model.ChallengeResponse) result.get();
        assertFalse(response.isChallengeRespondable());
        assertEquals(before + 50, balance(), 0);

        // Cleared so the second waitFor waits for the new answer rather than returning on the
        // first one.
        result.set(null);
        StellarChallenges.submitChallengeResponse(2001, "", listener(result));
        waitFor(() -> result.get() != null);
        assertEquals("You have already completed this challenge", result.get());
    }

    private static StellarChallenges.ChallengeResponseReceivedListener listener(AtomicReference<Object> result) {
        return new StellarChallenges.ChallengeResponseReceivedListener() {
            @Override
            public void success(StellarChallenges.Model.ChallengeResponse data) {
                result.set(data);
            }

            @Override
            public void failure(String message) {
                result.set(message);
            }
        };
    }
}
