/*
 * Runs an Instagram social challenge in an embedded WebView. createPresenter decodes the challenge
 * from the "Challenge" intent extra and builds the presenter. onCreate clears cookies and the
 * stored token, sets up the WebView, then asks the presenter to check network access. The
 * presenter answers through the view methods: follow and like prompts load a page and enable
 * completion; login-required opens a dialog whose success restarts the check; the connect prompt
 * connects and submits. The completion menu item submits, and result dialogs set RESULT_OK with
 * "respondable" before the screen finishes.
 */
package com.prinevel.challenge.ui.challenge_response.social_media.instagram;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.ChallengeUtils;
import com.prinevel.challenge.ui.social.SocialChallengePresenter;
import com.prinevel.challenge.ui.social.SocialChallengeView;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.uikit.widget.InstagramLoginDialog;

import app.mvp.base.ToolbarActivity;
import app.resources.BoolRes;
import app.resources.IntegerRes;
import app.util.TextFormatter;
import app.util.ViewUtils;
import app.common.core.util.AlertUtils;
import app.mobile.sdk.util.PreferenceStore;
import app.common.RatingDialog;

public class InstagramChallengeActivity extends ToolbarActivity<SocialChallengeView, SocialChallengePresenter<SocialChallengeView>>
        implements SocialChallengeView, InstagramLoginDialog.InstagramLoginListener{

    private static final String TAG = InstagramChallengeActivity.class.getSimpleName();


    /**
     * Set true by the follow and like prompts and false when login is required. Together with
     * loading it decides whether the complete item is visible.
     */
    protected boolean canComplete;
    /**
     * Cleared by onPageFinished. No shown code sets it back to true.
     */
    protected boolean loading = true;
    protected StellarChallenges.Model.Challenge challenge;
    protected StellarChallenges.Model.SocialMediaResponseSetting responseSetting;
    protected WebView webView;
    /**
     * Shared by showProgress, dismissProgress and the complete action.
     */
    protected ProgressDialog progressDialog;
    protected String username;
    /**
     * Read from the "show_as_alert" extra. When true, back presses are ignored and the up arrow is
     * hidden.
     */
    private boolean showAsAlert;


    private void showErrorDialog(String message){
        AlertUtils.showAlert(InstagramChallengeActivity.this, getString(R.string.error_instagram_response_error), message, true);
    }


    /**
     * Cookie removal differs by API level: 22 and later use removeAllCookies, while older levels
     * need a CookieSyncManager instance before removeAllCookie. The stored "instagram_token" is
     * also blanked.
     */
    @SuppressWarnings("deprecation")
    private void clearSession(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
        }else{
            CookieSyncManager.createInstance(InstagramChallengeActivity.this);
            CookieManager.getInstance().removeAllCookie();
        }

        PreferenceStore preferenceStore = new PreferenceStore(InstagramChallengeActivity.this);
        preferenceStore.putString("instagram_token","");
        preferenceStore.apply();

    }


    @Override
    public void showProgress() {
        showProgress(getString(R.string.challenge_response_progress_message));
    }

    @Override
    public void showError() {

    }

    @Override
    public void onError(String message) {
        showErrorDialog(message);
    }

    @Override
    public void showLoginRequired() {
        // Completion stays disabled until a later prompt enables it.
        canComplete = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        InstagramLoginDialog InstagramLoginDialog = new InstagramLoginDialog();
        InstagramLoginDialog.setLoginListener(this);
        fragmentTransaction.add(InstagramLoginDialog, "tag");
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void showSubmitError(String message) {
        dismissProgress();
        ChallengeUtils.showSimpleDialog(this, getString(R.string.challenge_response_failure_title), message, false);
    }

    /**
     * Decodes the challenge JSON, and then the response settings nested in it. When the config
     * flag is off, the title comes from the response type with underscores turned into spaces, for
     * example "instagram_follow" becomes "instagram follow" before it is capitalized. The
     * ResponseId extra defaults to -1.
     */
    @Override
    protected SocialChallengePresenter createPresenter() {
        Intent intent = getIntent();
        String challengeJson = intent.getStringExtra("Challenge");
        Gson gson = new Gson();
        challenge = gson.fromJson(challengeJson, StellarChallenges.Model.Challenge.class);

        responseSetting = StellarModule.Controller.deserialize(challenge.getResponseSettingJson(), StellarChallenges.Model.SocialMediaResponseSetting.class);

        if(!getResources().getBoolean(BoolRes.configure_activity_title)) {
            super.setTitle(String.format(getString(R.string.challenge_title_format), TextFormatter.capitalize(challenge.getResponseType().replaceAll("_", " "))));
        }
        int responseId  = getIntent().getIntExtra("ResponseId", -1);
        String SORT_TYPE = getResources().getString(R.string.challenge_sort_type);
        String SORT_DIR = getResources().getString(R.string.challenge_sort_dir);
        int DELAY = getResources().getInteger(IntegerRes.bds_delay);

        // Only the first platform is passed, so the settings must list at least one.
        return new SocialChallengePresenter(this, challenge.getId(),responseSetting.getSubtype(),responseSetting.getPlatforms().get(0),responseId, SORT_TYPE,SORT_DIR, DELAY);
    }



    /**
     * Safe to call when no dialog exists or it is already hidden.
     */
    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A visible dialog is reused with a new message, and otherwise a new one is created and
     * stored.
     */
    protected void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = ProgressDialog.show(this, null, message);
        }
    }



    /**
     * The result is set straight away, before the user taps OK. Finishing waits for OK, and also
     * for the rating dialog's dismissal when rating is enabled.
     */
    @Override
    public void showChallengeResult(boolean respondable, StellarChallenges.Model.ChallengeResponse response) {
        dismissProgress();
        String message = ChallengeUtils.buildResponseMessage(this, challenge, response);
        ChallengeUtils.showChallengeDialog(this, getString(R.string.challenge_response_title), message, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(getResources().getBoolean(BoolRes.enable_challenge_rating)) {
                    RatingDialog.show(InstagramChallengeActivity.this, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }else {
                    finish();
                }
            }
        }, false, true);

        Intent data = new Intent();
        data.putExtra("respondable", respondable);
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Same flow as showChallengeResult, with the message built from a retry response.
     */
    @Override
    public void showRetryResult(boolean respondable, StellarChallenges.Model.RetryChallengeResponse response) {
        dismissProgress();
        String message = ChallengeUtils.buildRetryMessage(this, challenge, response);
        ChallengeUtils.showChallengeDialog(this, getString(R.string.challenge_response_title), message, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(getResources().getBoolean(BoolRes.enable_challenge_rating)) {
                    RatingDialog.show(InstagramChallengeActivity.this, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }else {
                    finish();
                }
            }
        }, false, true);

        Intent data = new Intent();
        data.putExtra("respondable", respondable);
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * After a successful login the flow restarts from the network check. The message is not used.
     */
    @Override
    public void onSuccess(String message) {
        getPresenter().checkNetworkAccess(getApplicationContext());
    }

    @Override
    public void onCancel() {

    }

    /**
     * Keeps a progress dialog open while the stored token is sent to connectToInstagram.
     */
    @Override
    public void showConnectPrompt() {
        PreferenceStore preferenceStore;
        showProgress(getString(R.string.connect_to_instagram));
        preferenceStore = new PreferenceStore(getApplicationContext());

        // The token is read after clearSession blanked it. Failure closes the screen after the
        // alert. A status without success also shows an alert and closes the screen.
        StellarNewProfile.connectToInstagram(preferenceStore.getString("instagram_token", ""), new StellarModule.Listener<StellarNewProfile.Model.ConnectStatus>() {
            @Override
            public void failure(String message) {
                Log.d(TAG,"Connect to Instagram Failed ");

                AlertUtils.showErrorAlert(InstagramChallengeActivity.this, getString(R.string.error_instagram_connect_title), message, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, true, true);


            }

            @Override
            public void success(StellarNewProfile.Model.ConnectStatus connectStatus) {
                if (connectStatus.getSuccess()) {
                    Log.d(TAG,"Connect to Instagram Success");
                    // The progress dialog stays open. The result and submit-error callbacks
                    // dismiss it.
                    getPresenter().submitResponse();
                } else {
                    dismissProgress();
                    AlertUtils.showErrorAlert(InstagramChallengeActivity.this, getString(R.string.error_instagram_connect_title), getString(R.string.error_instagram_response_message), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, true, true);
                }
            }
        });
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_activity_social_instagram;
    }

    @Override
    public int getScreenName() {
        return R.string.screen_challenge_instagram;
    }

    @Override
    public void onBackPressed() {
        // When shown as an alert, back presses do nothing, so the user has to finish the flow.
        if (!showAsAlert) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any page loads, so the WebView starts without earlier cookies.
        clearSession();

        final ProgressBar progressBar = ViewUtils.findView(this, R.id.progress_spinner);
        webView = ViewUtils.findView(this, R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                loading = false;
                // Invalidating the menu reruns onPrepareOptionsMenu, which can now show the
                // complete item.
                invalidateOptionsMenu();
            }
        });
        // JavaScript and DOM storage are turned on for the pages loaded here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // TEXT_AUTOSIZING is only applied on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        // Reloads the URL saved in onSaveInstanceState. An empty or missing URL is skipped.
        if (savedInstanceState != null) {
            String url = savedInstanceState.getString("loaded_url");
            if (!TextFormatter.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }

        showAsAlert = getIntent().getBooleanExtra("show_as_alert", false);

        if (showAsAlert) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }

        // Starts the presenter flow, which calls back into the prompt and login methods.
        getPresenter().checkNetworkAccess(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.stellar_menu_social_instagram, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.complete_action_item) {
            // Replaces the progressDialog reference without dismissing an open one; showProgress then reuses it.
            progressDialog = ProgressDialog.show(InstagramChallengeActivity.this, getString(R.string.challenge_response_title), getString(R.string.challenge_response_progress_verifying));
            // Submission result arrives through showChallengeResult, showRetryResult or
            // showSubmitError.
            getPresenter().submitResponse();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.complete_action_item);
        // loading starts true, so the item stays hidden until a page has loaded and a prompt
        // enabled completion.
        item.setVisible(canComplete && !loading);

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // getUrl can be null before any page loads, which the restore path in onCreate
            // tolerates.
            outState.putString("loaded_url", webView.getUrl());
        }
    }

    @Override
    public void showFollowDialog() {
        canComplete = true;
        String instagramUrl;
        // Only the first "@" is removed, for example "@example" becomes "example", which is
        // appended to the instagram_url string.
        username = responseSetting.getAccount().replaceFirst("@","");
        instagramUrl  = getString(R.string.instagram_url) + username ;
        webView.loadUrl(instagramUrl);

    }

    @Override
    public void showLikePrompt() {
        canComplete = true;
        // Loads the configured post URL for the user to like.
        webView.loadUrl(responseSetting.getUrl());
        responseSetting.getUrl();
    }


    /**
     * Share and post prompts do nothing on this screen.
     */
    @Override
    public void showShareDialog() {}

    @Override
    public void showPostPrompt() {}
}
