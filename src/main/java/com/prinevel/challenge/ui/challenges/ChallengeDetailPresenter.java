/*
 * Loads one challenge, looked up by key or by numeric id, and tells the view whether to show it,
 * mark it unsupported, or report an error. loadData starts the request with the stored
 * force-refresh flag. The listener's callbacks route into onLoadSuccess or onLoadFailed, and each
 * of those calls the base class before touching the view.
 */
package com.prinevel.challenge.ui.challenges;

import android.content.Context;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.core.StellarChallenges.ChallengeReceivedListener;
import com.prinevel.challenge.core.StellarChallenges.Model;
import com.prinevel.challenge.ui.ChallengeUtils;
import com.prinevel.corekit.models.data.StellarData;

import app.mvp.loading.ContentPresenter;

public class ChallengeDetailPresenter<T extends ChallengeDetailView> extends ContentPresenter<T> {

    private int challengeId;
    private String challengeKey;
    private Context context;
    private boolean forceRefresh;

    /**
     * A null successful response is dropped here, so neither onLoadSuccess nor onLoadFailed runs
     * and the view stays as it was.
     */
    private ChallengeReceivedListener challengeListener = new ChallengeReceivedListener() {
        @Override
        public void failure(String reason) {
            onLoadFailed(reason);
        }

        @Override
        public void success(Model.Challenge response) {
            if(response != null){
                onLoadSuccess(response);
            }
        }

    };

    public ChallengeDetailPresenter(Context context, int challengeId, boolean forceRefresh) {
        this.challengeId = challengeId;
        this.context = context;
        this.forceRefresh = forceRefresh;
    }
    /**
     * This constructor leaves challengeId at 0, so if challengeKey is null here, loadData falls
     * back to id 0.
     */
    public ChallengeDetailPresenter(Context context, String challengeKey, boolean forceRefresh) {
        this.challengeKey = challengeKey;
        this.context = context;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void loadData() {
        // The key wins whenever one was given; otherwise the id from the first constructor is
        // used.
        if (challengeKey != null) {
            StellarChallenges.refreshChallenge(challengeKey, forceRefresh, challengeListener);
        }else{
            StellarChallenges.refreshChallenge(challengeId, forceRefresh, challengeListener);
        }
    }

    @Override
    public void onLoadFailed(String message) {
        super.onLoadFailed(message);
        getView().showLoadError(message);
    }

    @Override
    public void onLoadSuccess(StellarData data) {
        super.onLoadSuccess(data);

        Model.Challenge challenge = (Model.Challenge) data;
        // The support check uses the context kept at construction. Unsupported challenges still
        // reach the view, through showInvalidChallenge.
        if (ChallengeUtils.isChallengeSupported(context, challenge)) {
            getView().showChallenge(challenge);
        } else {
            getView().showInvalidChallenge(challenge);
        }
    }

}
