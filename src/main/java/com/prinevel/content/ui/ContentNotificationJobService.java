/*
 * Runs as a scheduled job that reads an integer "target_id" from the job extras, fetches the
 * content page with that id (as a string), and opens the page URL in any activity that can view
 * it. If no activity can view it, a browser-install message is shown instead. onStartJob stores
 * the job parameters and returns true, so the job stays open until the fetch listener's success or
 * failure callback calls finishJob.
 */
package com.prinevel.content.ui;

import it.thun.app.THUN.R;
import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.prinevel.content.core.StellarContentPages;
import app.common.core.util.AlertUtils;

@TargetApi(21)
public class ContentNotificationJobService extends JobService {
    private final static String TAG = ContentNotificationJobService.class.getSimpleName();

    /**
     * Assigned in onStartJob before the fetch starts, because finishJob reads it later from the
     * asynchronous listener.
     */
    private JobParameters jobParameters;

    private void finishJob() {
        // Passing false tells the scheduler not to reschedule, on both success and failure.
        jobFinished(jobParameters, false);
    }

    private void openContentPage(int targetId) {
        StellarContentPages.refreshContentPage(Integer.toString(targetId), new StellarContentPages.ContentPageReceivedListener() {
            @Override
            public void success(StellarContentPages.Model.ContentPage contentPage) {
                Log.i(TAG, "Successfully get content page");

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(contentPage.getUrl()));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Checking for a matching activity first avoids starting an intent that nothing
                // can handle.
                if (getApplicationContext().getPackageManager().queryIntentActivities(i, 0).size() > 0) {
                    startActivity(i);
                } else {
                    AlertUtils.showMessage(getApplicationContext(), R.string.error_browser_install);
                }

                finishJob();
            }

            @Override
            public void failure(String errorMessage) {
                Log.i(TAG, "Failed to get content page");

                finishJob();
            }
        });
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // An absent "target_id" reads as 0, which is still sent as page id "0".
        final int targetId = params.getExtras().getInt("target_id");

        jobParameters = params;
        openContentPage(targetId);

        // The job finishes asynchronously from the content page listener
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to retry a job that was stopped before it
        // finished.
        return false;
    }
}
