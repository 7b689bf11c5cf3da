package com.prinevel.challenge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import com.prinevel.summary.core.StellarSummary;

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

    private static double balance() {
        AtomicReference<StellarSummary.Model.Summary> summary = new AtomicReference<>();
        StellarSummary.refreshSummary(new StellarSummary.SummaryReceivedListener() {
            @Override
            public void success(StellarSummary.Model.Summary data) {
                summary.set(data);
            }

            @Override
            public void failure(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> summary.get() != null);
        return summary.get().getMetrics().get("points").getBalance();
    }
}
