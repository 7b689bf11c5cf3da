/*
 * Drives a social media challenge screen. checkNetworkAccess confirms the user can act on the
 * configured network, then asks the view for the prompt that matches the challenge type.
 * submitResponse sends an empty response for the challenge id; on success the view shows the
 * result, and after delayMillis a local broadcast tagged social_media goes out through the
 * application context. Failures go to the view's error methods.
 */
package com.prinevel.challenge.ui.social;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.prinevel.challenge.core.StellarChallenges;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import app.mvp.base.BasePresenter;
import app.util.LocalBroadcaster;
import app.mobile.sdk.util.PreferenceStore;

public class SocialChallengePresenter <T extends SocialChallengeView> extends BasePresenter<T> {

    private Context appContext;

    protected String challengeType;
    protected String network;
    protected int challengeId;
    protected int delayMillis = 3000;

    public SocialChallengePresenter(Context appContext, int challengeId, String challengeType, String network, int sessionId, String identifier, String trigger, int delayMillis) {
        this.appContext = appContext;
        this.challengeType = challengeType;
        this.network = network;
        this.challengeId = challengeId;
        this.delayMillis = delayMillis;
    }

    private void dispatchAction(String action) {
        // Matches exact lowercase names; any other action shows nothing.
        switch (action) {
            case "follow":
                getView().showFollowDialog();
                break;

            case "like":
                getView().showLikePrompt();
                break;

            case "post":
                getView().showPostPrompt();
                break;

            case "share":
                getView().showShareDialog();
                break;

            case "connect":
                getView().showConnectPrompt();
                break;
        }
    }

    public void checkNetworkAccess(Context context) {
        // Each network case returns early with a view message when its prerequisite fails. An
        // unknown network returns silently, so only a case that passes reaches dispatchAction.
        switch (network) {
            case "facebook":

                // On Facebook, post and share need a share dialog that can show photo content;
                // this comparison ignores case, unlike dispatchAction.
                if ((challengeType.equalsIgnoreCase("post") || challengeType.equalsIgnoreCase("share")) && !ShareDialog.canShow(SharePhotoContent.class)) {
                    getView().showError();
                    return;
                }

                AccessToken token = AccessToken.getCurrentAccessToken();

                // The user counts as logged in only if a current token exists and was granted the
                // email permission.
                if (token == null || !token.getPermissions().contains("email")) {
                    getView().showLoginRequired();
                    return;
                }

                break;

            case "twitter":
                TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

                if (session == null) {
                    getView().showLoginRequired();
                    return;
                }

                break;

            case "instagram":
                PreferenceStore store = new PreferenceStore(context);
                // Instagram access is judged only by a non-empty token kept in preferences.
                String token1 = store.getString("instagram_token", "");

                if (TextUtils.isEmpty(token1)) {
                    getView().showLoginRequired();
                    return;
                }

                break;

            default:
                return;
        }
        dispatchAction(challengeType);
    }

    protected void scheduleUpdateBroadcast() {
        // Handler() binds to the calling thread's Looper, so the calling thread must have one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                extras.putString("challenge_type_extra", "social_media");
                LocalBroadcaster.send(appContext, extras);
            }
        }, delayMillis );
    }

    public void submitResponse() {
        getView().showProgress();
        StellarChallenges.submitChallengeResponse(challengeId, "", responseListener);
    }

    /**
     * Created with the presenter and reused for every submit; success shows the result with its
     * respondable flag before scheduling the broadcast.
     */
    StellarChallenges.ChallengeResponseReceivedListener responseListener = new StellarChallenges.ChallengeResponseReceivedListener() {
        @Override
        public void success(StellarChallenges.Model.ChallengeResponse response) {
            getView().showChallengeResult(response.isChallengeRespondable(), response);
            scheduleUpdateBroadcast();
        }

        @Override
        public void failure(String error) {
            getView().showSubmitError(error);
        }
    };
}
