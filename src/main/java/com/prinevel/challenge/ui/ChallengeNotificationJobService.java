/*
 * Runs a scheduled job that loads one challenge by the integer "target_id" extra and opens it.
 * onStartJob stores the job parameters and starts an asynchronous refresh; returning true keeps
 * the job alive until a callback calls finishJob. On success an activity is started through the
 * app's challenge action with the challenge serialized to JSON, on failure only a log line is
 * written, and both paths end the job without rescheduling.
 */
package com.prinevel.challenge.ui;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.prinevel.challenge.core.StellarChallenges;

import app.sdk.ActionIntents;

@TargetApi(21)
public class ChallengeNotificationJobService extends JobService {

    private static final String TAG = ChallengeNotificationJobService.class.getSimpleName();
    /**
     * Kept so the asynchronous callbacks can end the job they belong to.
     */
    private JobParameters jobParameters;

    private void finishJob() {
        jobFinished(jobParameters, false);
    }

    private void loadChallenge(int challengeId) {
        StellarChallenges.refreshChallenge(challengeId, false, new StellarChallenges.ChallengeReceivedListener() {
            @Override
            public void failure(String message) {
                Log.i(TAG, "Failed to get challenge");
                finishJob();
            }

            @Override
            public void success(StellarChallenges.Model.Challenge challenge) {
                Intent challengeIntent = new Intent();
                challengeIntent.setAction(ActionIntents.ChallengeIntents.getChallengeAction(getApplicationContext()));
                challengeIntent.putExtra("Challenge", new Gson().toJson(challenge));
                challengeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(challengeIntent);
                finishJob();
            }
        });
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        int challengeId = params.getExtras().getInt("target_id");
        jobParameters = params;
        loadChallenge(challengeId);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
