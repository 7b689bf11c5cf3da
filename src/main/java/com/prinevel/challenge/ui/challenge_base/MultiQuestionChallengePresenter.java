/*
 * Presenter for a multi-question challenge that sends the user's answer JSON to the challenge
 * service and reports the outcome to a ChallengeView. One constructor sets up a first submission
 * and the other a retry with a retry id. The retry flag they set decides which service call
 * submitResponse makes. On success the view gets the result, and after delayMillis a local
 * broadcast carries the challenge type. On failure only the error message goes to the view.
 */
package com.prinevel.challenge.ui.challenge_base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.prinevel.challenge.core.StellarChallenges;

import app.mvp.base.BasePresenter;
import app.util.LocalBroadcaster;

import okhttp3.RequestBody;
import okhttp3.MediaType;

public class MultiQuestionChallengePresenter<T extends ChallengeView> extends BasePresenter<T>
{
    /**
     * Sent under "challenge_type_extra" in the delayed broadcast after each successful submit or
     * retry.
     */
    private String challengeType;
    /**
     * The 3000 that each constructor assigns first is always replaced by the constructor's
     * delayMillis argument.
     */
    protected int delayMillis;
    private Context context;
    private int challengeId;
    /**
     * Stays -1 unless the retry constructor supplies an id; submitResponse reads it only on the
     * retry path.
     */
    private int retryId;
    /**
     * False from the first constructor and true from the second; submitResponse branches on it.
     */
    private boolean retry;
    private StellarChallenges.ChallengeResponseReceivedListener submitListener;
    private StellarChallenges.RetryChallengeResponseReceivedListener retryListener;
    
    public MultiQuestionChallengePresenter(final Context context, final int challengeId, final String challengeKind, final String challengeType, final int delayMillis) {
        this.delayMillis = 3000;
        this.challengeId = -1;
        this.retryId = -1;
        // Passes the server's respondable flag through to the view, then schedules the
        // challenge-type broadcast.
        this.submitListener = (StellarChallenges.ChallengeResponseReceivedListener)new StellarChallenges.ChallengeResponseReceivedListener() {
            public void success(final StellarChallenges.Model.ChallengeResponse data) {
                ((ChallengeView)MultiQuestionChallengePresenter.this.getView()).showChallengeResult(data.isChallengeRespondable(), data);
                MultiQuestionChallengePresenter.this.launchChallengeType(MultiQuestionChallengePresenter.this.challengeType);
            }
            
            public void failure(final String errorMessage) {
                ((ChallengeView)MultiQuestionChallengePresenter.this.getView()).showSubmitError(errorMessage);
            }
        };
        // A successful retry always reports the challenge as not respondable (false), whatever the
        // response says.
        this.retryListener = (StellarChallenges.RetryChallengeResponseReceivedListener)new StellarChallenges.RetryChallengeResponseReceivedListener() {
            public void success(final StellarChallenges.Model.RetryChallengeResponse data) {
                ((ChallengeView)MultiQuestionChallengePresenter.this.getView()).showRetryResult(false, data);
                MultiQuestionChallengePresenter.this.launchChallengeType(MultiQuestionChallengePresenter.this.challengeType);
            }
            
            public void failure(final String errorMessage) {
                ((ChallengeView)MultiQuestionChallengePresenter.this.getView()).showSubmitError(errorMessage);
            }
        };
        this.context = context;
        this.challengeId = challengeId;
        this.retry = false;
        this.challengeType = challengeType;
        this.delayMillis = delayMillis;
    }
    
    /**
     * Same setup as the first constructor, except that it stores retryId and sets retry to true,
     * so submitResponse takes the retry call.
     */
    public MultiQuestionChallengePresenter(final Context context, final int challengeId, final int retryId, final String challengeKind, final String challengeType, final int delayMillis) {
        this.delayMillis = 3000;
        this.challengeId = -1;
        this.retryId = -1;
        this.submitListener = (StellarChallenges.ChallengeResponseReceivedListener)new StellarChallenges.ChallengeResponseReceivedListener() {
            public void success(final StellarChallenges.Model.ChallengeResponse data) {
                ((ChallengeView)MultiQuestionChallengePresenter.this.getView()).showChallengeResult(data.isChallengeRespondable(), data);
                MultiQuestionChallengePresenter.this.launchChallengeType(MultiQuestionChallengePresenter.this.challengeType);
            }
            
            public void failure(final String errorMessage) {
                ((ChallengeView)MultiQuestionChallengePresenter.this.getView()).showSubmitError(errorMessage);
            }
        };
        this.retryListener = (StellarChallenges.RetryChallengeResponseReceivedListener)new StellarChallenges.RetryChallengeResponseReceivedListener() {
            public void success(final StellarChallenges.Model.RetryChallengeResponse data) {
                ((ChallengeView)MultiQuestionChallengePresenter.this.getView()).showRetryResult(false, data);
                MultiQuestionChallengePresenter.this.launchChallengeType(MultiQuestionChallengePresenter.this.challengeType);
            }
            
            public void failure(final String errorMessage) {
                ((ChallengeView)MultiQuestionChallengePresenter.this.getView()).showSubmitError(errorMessage);
            }
        };
        this.context = context;
        this.challengeId = challengeId;
        this.retryId = retryId;
        this.retry = true;
        this.challengeType = challengeType;
        this.delayMillis = delayMillis;
    }
    
    /**
     * new Handler() binds to the looper of the calling thread, so the broadcast runs on that
     * thread after delayMillis; for example, 3000 gives a three-second wait.
     */
    private void launchChallengeType(final String challengeType) {
        new Handler().postDelayed((Runnable)new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = new Bundle();
                bundle.putString("challenge_type_extra", challengeType);
                LocalBroadcaster.send(MultiQuestionChallengePresenter.this.context, bundle);
            }
        }, (long)this.delayMillis);
    }
    
    /**
     * Shows progress first so the screen stays busy until a listener callback replaces it with a
     * result or an error. responseText is sent unchanged as an application/json body.
     */
    public void submitResponse(final String responseText) {
        ((ChallengeView)this.getView()).showProgress();
        if (this.retry) {
            StellarChallenges.retryMultiQuestionChallengeResponse(this.challengeId, this.retryId, RequestBody.create(MediaType.parse("application/json"), responseText), this.retryListener);
        }
        else {
            StellarChallenges.submitMultiQuestionChallengeResponse(this.challengeId, RequestBody.create(MediaType.parse("application/json"), responseText), this.submitListener);
        }
    }
}
