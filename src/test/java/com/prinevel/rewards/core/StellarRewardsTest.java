/*
 * Logs in a member holding 1250 points, tries a reward the member cannot afford and then one it
 * can, and reads the redemption back by its id. The redeem helper returns either the
 * RewardResponse or the failure text, so the caller tells the outcomes apart by type.
 */
package com.prinevel.rewards.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import it.thun.app.THUN.testing.AppTest;

public class StellarRewardsTest extends AppTest {

    @Test
    public void redeemingNeedsEnoughPoints() {
        assertNull(login(EMAIL, PASSWORD));
        // 1250 points: the 3000-point figurine is refused, the 500-point discount is redeemed.
        Object refused = redeem(2304);
        // The instanceof check comes first, so an unexpected success fails the assertion instead
        // of throwing a ClassCastException.
        assertTrue(refused instanceof String && ((String) refused).contains("enough"));

        // A refused redemption would return a String here, and the cast would throw, failing the
        // test.
        int redemptionId = ((StellarRewards.Model.RewardResponse) redeem(2301)).getRewardResponse().getId();
        AtomicReference<StellarRewards.Model.Redemption> redemption = new AtomicReference<>();
        StellarRewards.getRedemption(redemptionId, new StellarRewards.ResponseReceivedListener() {
            @Override
            public void success(StellarRewards.Model.Redemption data) {
                redemption.set(data);
            }

            @Override
            public void failure(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> redemption.get() != null);
        assertEquals(2301, redemption.get().getReward().getId());
        // 1250 minus 500 is 750; reading the balance from the server's store checks the deduction
        // where it is kept, not a copy on the device.
        assertEquals(750, server.store.balance(server.store.member(1), "points"));
    }

    private static Object redeem(int rewardId) {
        AtomicReference<Object> result = new AtomicReference<>();
        StellarRewards.respondToReward(rewardId, new HashMap<>(), new HashMap<>(), false,
                new StellarRewards.PostRedemptionReceivedListener() {
                    @Override
                    public void success(StellarRewards.Model.RewardResponse data) {
                        result.set(data);
                    }

                    @Override
                    public void failure(String message) {
                        result.set(message);
                    }
                });
        waitFor(() -> result.get() != null);
        return result.get();
    }
}
