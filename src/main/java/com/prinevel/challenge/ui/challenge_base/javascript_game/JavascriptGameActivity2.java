package com.prinevel.challenge.ui.challenge_base.javascript_game;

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

import app.common.AlertUtils;
import app.common.SoundManager;
import app.mvp.base.ToolbarActivity;
import app.resources.Ids;
import app.resources.IntegerRes;
import app.resources.Layouts;
import app.resources.Strings;
import app.util.ViewUtils;

import java.util.List;

public class JavascriptGameActivity2 extends ToolbarActivity<JavascriptGameView, JavascriptGamePresenter<JavascriptGameView>> implements JavascriptGameView
{
    protected Prize prize;
    protected WebView webView;
    protected String challengeIdentifier;
    protected ChallengeResponse response;
    protected ProgressDialog progressDialog;
    private String errorMessage;
    private boolean respondable;
    private boolean showAsAlert;
    
    public JavascriptGameActivity2() {
        this.respondable = true;
    }
    
    private void dismissProgressDialog() {
        if (!ViewUtils.isActivityAlive(this) && !this.isFinishing() && this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
    
    @Override
    public void showProgress() {
        this.errorMessage = null;
    }
    
    @Override
    public void showGame(final String prizes, final String genericBlobString, final String url) {
        this.webView.loadUrl(url);
        this.progressDialog.show();
        this.challengeIdentifier = prizes;
        this.webView.setWebViewClient((WebViewClient)new WebViewClient() {
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                String prizesCopy;
                if (prizes == null) {
                    prizesCopy = "";
                }
                else {
                    prizesCopy = prizes;
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    view.evaluateJavascript("javascript:Stellar.game.isMobile = true;", (ValueCallback)null);
                    view.evaluateJavascript("javascript:Stellar.game.initializePrizes(" + prizesCopy + "," + genericBlobString + ")", (ValueCallback)new ValueCallback<String>() {
                        public void onReceiveValue(final String value) {
                            JavascriptGameActivity2.this.dismissProgressDialog();
                        }
                    });
                }
                else {
                    view.loadUrl("javascript:Stellar.game.isMobile = true;");
                    view.loadUrl("javascript:Stellar.game.initializePrizes(" + prizesCopy + "," + genericBlobString + ")");
                    JavascriptGameActivity2.this.dismissProgressDialog();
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
        this.errorMessage = errorMessage;
    }
    
    @Override
    protected JavascriptGamePresenter createPresenter() {
        final String challengeJson = this.getIntent().getStringExtra("Challenge");
        final Gson gson = new Gson();
        final StellarChallenges.Model.Challenge challenge = (StellarChallenges.Model.Challenge)gson.fromJson(challengeJson, StellarChallenges.Model.Challenge.class);
        final String sortType = this.getResources().getString(Strings.challenge_sort_type);
        final String sortDir = this.getResources().getString(Strings.challenge_sort_dir);
        final int delayMillis = this.getResources().getInteger(IntegerRes.bds_delay);
        return new JavascriptGamePresenter(this, challenge, sortType, sortDir, delayMillis);
    }
    
    public void showGameLostDialog(final ChallengeResponse response, final String message, final boolean canRetry) {
        ChallengeUtils.showChallengeDialog(this, this.getString(Strings.dialog_title_game_lost), message, this.getString(Strings.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent returnIntent = new Intent();
                returnIntent.putExtra("respondable", JavascriptGameActivity2.this.respondable);
                JavascriptGameActivity2.this.setResult(-1, returnIntent);
                JavascriptGameActivity2.this.finish();
                SoundManager.getInstance().play("sound_challenge_fail.sound");
            }
        }, false, canRetry);
    }
    
    public void showGameWonDialog(final ChallengeResponse response, final String message) {
        ChallengeUtils.showChallengeDialog(this, this.getString(Strings.dialog_title_game_won), message, this.getString(Strings.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent returnIntent = new Intent();
                returnIntent.putExtra("respondable", JavascriptGameActivity2.this.respondable);
                JavascriptGameActivity2.this.setResult(-1, returnIntent);
                JavascriptGameActivity2.this.finish();
            }
        }, false, true);
    }
    
    @Override
    public void showChallengeResult(final boolean isChallengeRespondable, final ChallengeResponse response) {
        this.respondable = isChallengeRespondable;
        this.response = response;
    }
    
    @Override
    public void showRetryResult(final boolean isChallengeRespondable, final StellarChallenges.Model.RetryChallengeResponse response) {
        this.respondable = isChallengeRespondable;
    }
    
    @Override
    public AssetManager getAssets() {
        return this.getResources().getAssets();
    }
    
    @Override
    protected int getContentLayoutId() {
        return Layouts.stellar_activity_javascript_game;
    }
    
    @Override
    public int getScreenName() {
        return Strings.screen_javascript_game;
    }
    
    @Override
    public void onBackPressed() {
        if (this.showAsAlert) {
            return;
        }
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (this.webView = (WebView)ViewUtils.findView(this, Ids.web_view)).getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface((Object)new JavascriptBridge((Context)this), "mobile");
        (this.progressDialog = new ProgressDialog((Context)this)).setMessage((CharSequence)this.getString(Strings.loading));
        this.progressDialog.setCancelable(false);
        this.showAsAlert = this.getIntent().getBooleanExtra("show_as_alert", false);
        if (this.showAsAlert) {
            this.getSupportActionBar().s(false);
        }
        this.getPresenter().loadData();
    }
    
    @Override
    public void showPrize(final Prize prize) {
        this.prize = prize;
        final int prizeId = (prize != null) ? prize.getId() : 0;
        this.webView.loadUrl("javascript:Stellar.game.didSubmitChallenge(" + this.challengeIdentifier + "," + prizeId + ")");
    }
    
    @Override
    public void showError() {
        final String message = this.getResources().getString(Strings.game_challenge_error_message);
        AlertUtils.showAlert((Activity)this, this.getResources().getString(Strings.error), message, this.getResources().getString(Strings.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                JavascriptGameActivity2.this.finish();
            }
        }, false);
    }
    
    // Exposed to the game page under the name "mobile".
    private class JavascriptBridge
    {
        JavascriptBridge(final Context context) {
        }
        
        @JavascriptInterface
        public void submitChallenge() {
            ((JavascriptGamePresenter)JavascriptGameActivity2.this.getPresenter()).submitChallenge();
        }
        
        @JavascriptInterface
        public void close() {
            JavascriptGameActivity2.this.finish();
        }
        
        @JavascriptInterface
        public void showResult() {
            if (!TextUtils.isEmpty((CharSequence)JavascriptGameActivity2.this.errorMessage)) {
                final Activity activity = (Activity)JavascriptGameActivity2.this;
                final String string = JavascriptGameActivity2.this.getString(Strings.dialog_title_game_error);
                final String errorMessage = JavascriptGameActivity2.this.errorMessage;
                final String string2 = JavascriptGameActivity2.this.getString(Strings.ok);
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        JavascriptGameActivity2.this.finish();
                    }
                };
                AlertUtils.showAlertDialog(activity, string, errorMessage, string2, onClickListener, false, true);
                return;
            }
            if (JavascriptGameActivity2.this.prize != null) {
                String secondaryRewardMessage = "";
                if (JavascriptGameActivity2.this.response.getSecondaryReward() != null) {
                    final JsonObject secondaryRewardJson = JavascriptGameActivity2.this.response.getSecondaryReward();
                    secondaryRewardMessage = SecondaryRewardText.formatSecondaryReward(secondaryRewardJson, (AppCompatActivity)JavascriptGameActivity2.this, JavascriptGameActivity2.this.getResources().getString(Strings.secondary_rewards_won_twice));
                }
                String message;
                if (TextUtils.isEmpty((CharSequence)secondaryRewardMessage)) {
                    message = String.format(JavascriptGameActivity2.this.getString(Strings.dialog_message_format_game_won), JavascriptGameActivity2.this.prize.getLabel());
                }
                else {
                    message = String.format(JavascriptGameActivity2.this.getString(Strings.dialog_message_format_game_won_with_secondary), JavascriptGameActivity2.this.prize.getLabel(), secondaryRewardMessage);
                }
                JavascriptGameActivity2.this.showGameWonDialog(JavascriptGameActivity2.this.response, message);
            }
            else if (JavascriptGameActivity2.this.response.getSecondaryReward() != null) {
                String secondaryRewardMessage = JavascriptGameActivity2.this.getResources().getString(Strings.secondary_rewards_didnt_win);
                String innerMessage = JavascriptGameActivity2.this.response.getResponseMessage();
                if (innerMessage == null) {
                    innerMessage = "";
                }
                final JsonObject secondaryRewardJson = JavascriptGameActivity2.this.response.getSecondaryReward();
                secondaryRewardMessage += SecondaryRewardText.formatSecondaryReward(secondaryRewardJson, (AppCompatActivity)JavascriptGameActivity2.this, JavascriptGameActivity2.this.getResources().getString(Strings.secondary_rewards_however_won));
                final String message2 = innerMessage.isEmpty() ? secondaryRewardMessage : JavascriptGameActivity2.this.response.getResponseMessage();
                JavascriptGameActivity2.this.showGameLostDialog(JavascriptGameActivity2.this.response, message2, true);
            }
            else {
                String innerMessage2 = JavascriptGameActivity2.this.response.getResponseMessage();
                if (innerMessage2 == null) {
                    innerMessage2 = "";
                }
                final String message3 = innerMessage2.isEmpty() ? JavascriptGameActivity2.this.getString(Strings.dialog_message_game_lost) : JavascriptGameActivity2.this.response.getResponseMessage();
                JavascriptGameActivity2.this.showGameLostDialog(JavascriptGameActivity2.this.response, message3, false);
            }
        }
    }
}
