/*
 * Shows the splash layout, starts a tier-info request and, after a fixed delay, opens one screen
 * and finishes itself. The delay timer and the info callback race each other. proceedAfterDelay
 * navigates at once if tiers are already cached or the request has ended; otherwise it sets
 * pendingNavigation, and the callback navigates when it arrives. Success and failure both count as
 * ended, so a failed fetch never holds the splash open. The destination is chosen first from the
 * launch intent's data, then from login state.
 */
package com.prinevel.thun;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.internal.LinkedTreeMap;
import com.prinevel.corekit.models.StellarInfo;
import com.prinevel.thun.auth.LoginActivity;
import com.prinevel.thun.home.HomeActivity;
import com.prinevel.thun.onboarding.OnboardingActivity;

import app.sdk.ActivityTracker;
import app.sdk.core.base.AppHolder;
import app.sdk.CoreSdk;
import app.util.ViewUtils;

import it.thun.app.THUN.R;

import java.util.ArrayList;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds between onCreate and the navigation check.
     */
    private static int splashDelay = 1500;
    private String resetPasswordToken;
    /**
     * Set by proceedAfterDelay when the timer fires before the info request ends; the callbacks
     * read it to decide whether they must navigate.
     */
    private boolean pendingNavigation;
    /**
     * Becomes true once either callback has run, whatever the outcome.
     */
    private boolean infoDone;

    public SplashActivity(){
        resetPasswordToken = null;
    }

    /**
     * A reset_password_token query parameter on the launch URI takes priority and forwards the
     * whole URI to login. Otherwise a logged-in user goes home and anyone else goes to onboarding.
     * finish() takes the splash off the back stack in every branch.
     */
    private void navigateNext(){
        ActivityTracker.setReady(false);
        Uri data = getIntent().getData();
        if ( data != null ){
            resetPasswordToken = data.getQueryParameter("reset_password_token");
            String email = data.getQueryParameter("email");
        }
        if(!TextUtils.isEmpty(resetPasswordToken)){
            Intent i = new Intent(this, LoginActivity.class);
            i.setData(data);
            startActivity(i);
        } else if (CoreSdk.checkLoggedIn(this)) {
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            startActivity(new Intent(this, OnboardingActivity.class));
        }
        finish();
    }

    /**
     * With a stored access token the info is requested using it; otherwise the client id and
     * secret string resources are sent.
     */
    private void fetchStellarInfo(){
        String accessToken = CoreSdk.getAccessToken();
        if ( !TextUtils.isEmpty(accessToken) ) {
           StellarInfo.getInfo(accessToken, infoListener);
        } else {
            StellarInfo.getInfo(getString(R.string.client_id), getString(R.string.client_secret), infoListener);
        }

    }

    private StellarInfo.InfoReceivedListener infoListener = new StellarInfo.InfoReceivedListener() {
        @Override
        public void success(Map<String, Object> info) {
            // Tiers are saved only when the response contains them, so a response without tiers
            // leaves the cached table untouched.
            if ( info.get("tiers") != null )
                ((ThunApplication) AppHolder.getApplication()).saveTierInfos((ArrayList<LinkedTreeMap>)info.get("tiers"));
            infoDone = true;

            // runOnUiThread hands navigation to the main thread whichever thread delivers the
            // callback, since startActivity and finish belong there.
            if(pendingNavigation){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navigateNext();
                    }
                });
            }
        }

        @Override
        public void failure(String error) {
            infoDone = true;
            if(pendingNavigation){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navigateNext();
                    }
                });
            }
        }
    };

    private void proceedAfterDelay(){
        // Skips navigation entirely when the activity is already finishing or destroyed by the
        // time the delay elapses.
        if ( !isFinishing() && !ViewUtils.isActivityDestroyed(this) ){
            // Navigate now if the tiers are known or the fetch has ended, otherwise wait for the
            // info callback
            ThunApplication app = (ThunApplication)getApplication();
            if ( app.getTiers() != null || infoDone )
                navigateNext();
            else
                pendingNavigation = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ActivityTracker.setReady(true);

        fetchStellarInfo();

        // A Handler built with no Looper uses the current one, which is the main thread inside
        // onCreate, so proceedAfterDelay runs there after splashDelay ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                proceedAfterDelay();
            }
        }, splashDelay);
    }
}
