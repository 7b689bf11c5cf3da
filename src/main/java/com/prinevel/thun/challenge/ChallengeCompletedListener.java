/*
 * Callback that a host implements to be told when a check-in was submitted successfully.
 */
package com.prinevel.thun.challenge;

public interface ChallengeCompletedListener {
    void onChallengeCompleted();
}
