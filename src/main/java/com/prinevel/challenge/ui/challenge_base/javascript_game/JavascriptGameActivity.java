/*
 * Runs a challenge game as a web page inside a WebView and hands its outcome back to the calling
 * activity. onCreate adds a JavaScript bridge named mobile and asks the presenter to load data.
 * showGame, called through the view interface, loads the page and injects Stellar.game.isMobile
 * and the prize data once loading finishes. showChallengeResult, showPrize and showSubmitError
 * store the response, prize or error message, and the last two also notify the page. When the page
 * calls mobile.showResult, that stored state picks an error, won or lost dialog, and confirming a
 * won or lost dialog returns RESULT_OK with a respondable flag.
 */
package com.prinevel.challenge.ui.challenge_base.javascript_game;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.core.StellarChallenges.Model.ChallengeResponse;
import com.prinevel.challenge.core.StellarChallenges.Model.Prize;
import com.prinevel.challenge.ui.ChallengeUtils;
import com.prinevel.challenge.ui.SecondaryRewardText;

import org.json.JSONObject;

import app.common.core.util.AlertUtils;
import app.common.SoundManager;
import app.mvp.base.ToolbarActivity;
import app.resources.IntegerRes;
import app.util.ViewUtils;

import java.util.List;

public class JavascriptGameActivity extends ToolbarActivity<JavascriptGameView, JavascriptGamePresenter<JavascriptGameView>> implements JavascriptGameView
{
    /**
     * Set by showPrize; null means nothing was won, which sends showResult to one of the lost
     * dialogs.
     */
    protected Prize prize;
    protected WebView webView;
    /**
     * Holds the prizes string given to showGame and is later pasted unquoted into the
     * didSubmitChallenge script, so it must already be valid script text.
     */
    protected String challengeIdentifier;
    /**
     * Stored by showChallengeResult and read by showResultOnUiThread for the secondary reward and
     * the server message.
     */
    protected ChallengeResponse response;
    protected ProgressDialog progressDialog;
    /**
     * A non-empty value makes showResult show the error alert instead of any outcome;
     * showSubmitError sets it and showProgress clears it.
     */
    private String errorMessage;
    /**
     * Starts true, is replaced by showChallengeResult or showRetryResult, and is sent back to the
     * caller as the "respondable" extra.
     */
    private boolean respondable;
    /**
     * Read from the "show_as_alert" extra; when true, back is ignored and the up arrow is hidden.
     */
    private boolean showAsAlert;
    
    public JavascriptGameActivity() {
        this.respondable = true;
    }
    
    /**
     * Dismissing a dialog whose window is already gone can throw, so this does nothing once the
     * activity is finishing or destroyed, or when the dialog is absent or already hidden.
     */
    private void dismissProgressDialog() {
        if (!ViewUtils.isActivityDestroyed(this) && !this.isFinishing() && this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
    
    @Override
    public void showProgress() {
        // Clears any earlier submit error so a later showResult is not routed to the error alert.
        this.errorMessage = null;
    }
    
    @Override
    public void showGame(final String prizes, final String genericBlobString, final String url) {
        // The progress dialog opened here is not cancelable and stays up until the injected
        // scripts below have been sent.
        this.webView.loadUrl(url);
        this.progressDialog.show();
        this.challengeIdentifier = prizes;
        this.webView.setWebViewClient((WebViewClient)new WebViewClient() {
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                String prizesCopy;
                // A null prizes value becomes empty text so the word null is not written into the
                // script.
                if (prizes == null) {
                    prizesCopy = "";
                }
                else {
                    prizesCopy = prizes;
                }
                // evaluateJavascript exists from API 19 and reports completion, so the dialog
                // closes only after initializePrizes has run; the older javascript: URL path gives
                // no signal, so it dismisses at once.
                if (Build.VERSION.SDK_INT >= 19) {
                    view.evaluateJavascript("javascript:Stellar.game.isMobile = true;", (ValueCallback)null);
                    view.evaluateJavascript("javascript:Stellar.game.initializePrizes(" + prizesCopy + "," + genericBlobString + ")", (ValueCallback)new ValueCallback<String>() {
                        public void onReceiveValue(final String value) {
                            JavascriptGameActivity.this.dismissProgressDialog();
                        }
                    });
                }
                else {
                    view.loadUrl("javascript:Stellar.game.isMobile = true;");
                    view.loadUrl("javascript:Stellar.game.initializePrizes(" + prizesCopy + "," + genericBlobString + ")");
                    JavascriptGameActivity.this.dismissProgressDialog();
                }
            }
        });
    }
    
    @Override
    public void showPrizes(final List<Prize> prizes) {
    }
    
    @Override
    public void showSubmitError(final String errorMessage) {
        // The message is passed as an escaped string literal so quotes in it cannot break the script.
        this.webView.loadUrl("javascript:Stellar.game.didSubmitChallengeWithError(" + JSONObject.quote(String.valueOf(errorMessage)) + ")");
        // Kept so the page's later showResult call shows the error alert.
        this.errorMessage = errorMessage;
    }
    
    @Override
    protected JavascriptGamePresenter createPresenter() {
        // The challenge arrives as JSON in the "Challenge" extra and is parsed with Gson; the sort
        // strings and delay come from resources.
        final String challengeJson = this.getIntent().getStringExtra("Challenge");
        final Gson gson = new Gson();
        final StellarChallenges.Model.Challenge challenge = (StellarChallenges.Model.Challenge)gson.fromJson(challengeJson, StellarChallenges.Model.Challenge.class);
        final String sortType = this.getResources().getString(R.string.challenge_sort_type);
        final String sortDir = this.getResources().getString(R.string.challenge_sort_dir);
        final int delayMillis = this.getResources().getInteger(IntegerRes.bds_delay);
        return new JavascriptGamePresenter(this, challenge, sortType, sortDir, delayMillis);
    }
    
    /**
     * Confirming sets RESULT_OK (-1) with the respondable extra, finishes, then plays the fail
     * sound.
     */
    public void showGameLostDialog(final ChallengeResponse response, final String message, final boolean canRetry) {
        ChallengeUtils.showChallengeDialog(this, this.getString(R.string.dialog_title_game_lost), message, this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent returnIntent = new Intent();
                returnIntent.putExtra("respondable", JavascriptGameActivity.this.respondable);
                JavascriptGameActivity.this.setResult(-1, returnIntent);
                JavascriptGameActivity.this.finish();
                SoundManager.getInstance().play("sound_challenge_fail.sound");
            }
        }, false, canRetry);
    }
    
    /**
     * Same result handling as the lost dialog, but with no sound.
     */
    public void showGameWonDialog(final ChallengeResponse response, final String message) {
        ChallengeUtils.showChallengeDialog(this, this.getString(R.string.dialog_title_game_won), message, this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent returnIntent = new Intent();
                returnIntent.putExtra("respondable", JavascriptGameActivity.this.respondable);
                JavascriptGameActivity.this.setResult(-1, returnIntent);
                JavascriptGameActivity.this.finish();
            }
        }, false, true);
    }
    
    @Override
    public void showChallengeResult(final boolean isChallengeRespondable, final ChallengeResponse response) {
        // Only stores the state; nothing is shown until the page calls showResult.
        this.respondable = isChallengeRespondable;
        this.response = response;
    }
    
    @Override
    public void showRetryResult(final boolean isChallengeRespondable, final StellarChallenges.Model.RetryChallengeResponse response) {
        // Only the flag changes here; the stored response is left as it was.
        this.respondable = isChallengeRespondable;
    }
    
    @Override
    public AssetManager getAssets() {
        return this.getResources().getAssets();
    }
    
    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_activity_javascript_game;
    }
    
    @Override
    public int getScreenName() {
        return R.string.screen_javascript_game;
    }
    
    @Override
    public void onBackPressed() {
        // When shown as an alert, back is swallowed so the game can only be left through the page
        // or a dialog.
        if (this.showAsAlert) {
            return;
        }
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (this.webView = (WebView)ViewUtils.findView(this, R.id.web_view)).getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface((Object)new JavascriptBridge((Context)this), "mobile");
        (this.progressDialog = new ProgressDialog((Context)this)).setMessage((CharSequence)this.getString(R.string.loading));
        this.progressDialog.setCancelable(false);
        this.showAsAlert = this.getIntent().getBooleanExtra("show_as_alert", false);
        if (this.showAsAlert) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // Called last because showGame uses both the WebView and the progress dialog created
        // above.
        this.getPresenter().loadData();
    }
    
    @Override
    public void showPrize(final Prize prize) {
        this.prize = prize;
        // A missing prize is sent as id 0; a prize with id 7 gives
        // didSubmitChallenge(<challengeIdentifier>,7).
        final int prizeId = (prize != null) ? prize.getId() : 0;
        this.webView.loadUrl("javascript:Stellar.game.didSubmitChallenge(" + this.challengeIdentifier + "," + prizeId + ")");
    }
    
    @Override
    public void showError() {
        // Confirming the alert finishes without calling setResult.
        final String message = this.getResources().getString(R.string.game_challenge_error_message);
        AlertUtils.showAlert((Activity)this, this.getResources().getString(R.string.error), message, this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                JavascriptGameActivity.this.finish();
            }
        }, false);
    }
    
    // Exposed to the game page under the name "mobile".
    private class JavascriptBridge
    {
        /**
         * The context argument is not kept; bridge methods reach the activity through the
         * enclosing instance.
         */
        JavascriptBridge(final Context context) {
        }
        
        // The page calls these on the WebView's own thread; dialogs and the presenter run on the UI thread.
        @JavascriptInterface
        public void submitChallenge() {
            JavascriptGameActivity.this.runOnUiThread(() -> ((JavascriptGamePresenter)JavascriptGameActivity.this.getPresenter()).submitChallenge());
        }
        
        @JavascriptInterface
        public void close() {
            // Finishes straight away without setting a result, unlike the won and lost dialogs.
            JavascriptGameActivity.this.finish();
        }
        
        @JavascriptInterface
        public void showResult() {
            JavascriptGameActivity.this.runOnUiThread(this::showResultOnUiThread);
        }

        private void showResultOnUiThread() {
            // A stored submit error takes priority over every other outcome.
            if (!TextUtils.isEmpty((CharSequence)JavascriptGameActivity.this.errorMessage)) {
                final Activity activity = (Activity)JavascriptGameActivity.this;
                final String string = JavascriptGameActivity.this.getString(R.string.dialog_title_game_error);
                final String errorMessage = JavascriptGameActivity.this.errorMessage;
                final String string2 = JavascriptGameActivity.this.getString(R.string.ok);
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        JavascriptGameActivity.this.finish();
                    }
                };
                AlertUtils.showAlertDialog(activity, string, errorMessage, string2, onClickListener, false, true);
                return;
            }
            if (JavascriptGameActivity.this.prize != null) {
                String secondaryRewardMessage = "";
                // Adds secondary-reward text to the won message only when the response carries
                // one.
                if (JavascriptGameActivity.this.response.getSecondaryReward() != null) {
                    final JsonObject secondaryRewardJson = JavascriptGameActivity.this.response.getSecondaryReward();
                    secondaryRewardMessage = SecondaryRewardText.formatSecondaryReward(secondaryRewardJson, (AppCompatActivity)JavascriptGameActivity.this, JavascriptGameActivity.this.getResources().getString(R.string.secondary_rewards_won_twice));
                }
                String message;
                // If the secondary reward formats to empty text, the plain won format with only
                // the prize label is used.
                if (TextUtils.isEmpty((CharSequence)secondaryRewardMessage)) {
                    message = String.format(JavascriptGameActivity.this.getString(R.string.dialog_message_format_game_won), JavascriptGameActivity.this.prize.getLabel());
                }
                else {
                    message = String.format(JavascriptGameActivity.this.getString(R.string.dialog_message_format_game_won_with_secondary), JavascriptGameActivity.this.prize.getLabel(), secondaryRewardMessage);
                }
                JavascriptGameActivity.this.showGameWonDialog(JavascriptGameActivity.this.response, message);
            }
            else if (JavascriptGameActivity.this.response.getSecondaryReward() != null) {
                String secondaryRewardMessage = JavascriptGameActivity.this.getResources().getString(R.string.secondary_rewards_didnt_win);
                String innerMessage = JavascriptGameActivity.this.response.getResponseMessage();
                if (innerMessage == null) {
                    innerMessage = "";
                }
                final JsonObject secondaryRewardJson = JavascriptGameActivity.this.response.getSecondaryReward();
                secondaryRewardMessage += SecondaryRewardText.formatSecondaryReward(secondaryRewardJson, (AppCompatActivity)JavascriptGameActivity.this, JavascriptGameActivity.this.getResources().getString(R.string.secondary_rewards_however_won));
                // A non-empty server message replaces the whole secondary text; an empty or null
                // one gives the "didn't win" text followed by the formatted reward.
                final String message2 = innerMessage.isEmpty() ? secondaryRewardMessage : JavascriptGameActivity.this.response.getResponseMessage();
                JavascriptGameActivity.this.showGameLostDialog(JavascriptGameActivity.this.response, message2, true);
            }
            else {
                String innerMessage2 = JavascriptGameActivity.this.response.getResponseMessage();
                if (innerMessage2 == null) {
                    innerMessage2 = "";
                }
                // With no prize and no secondary reward, the generic lost text is used when the
                // server message is empty, and canRetry is false.
                final String message3 = innerMessage2.isEmpty() ? JavascriptGameActivity.this.getString(R.string.dialog_message_game_lost) : JavascriptGameActivity.this.response.getResponseMessage();
                JavascriptGameActivity.this.showGameLostDialog(JavascriptGameActivity.this.response, message3, false);
            }
        }
    }
}
