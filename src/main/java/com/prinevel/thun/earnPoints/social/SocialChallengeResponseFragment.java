/*
 * Shows a single earn-points challenge and drives its response for Facebook, Instagram and
 * browser-game challenges. createPresenter decodes the Challenge JSON argument, takes the first
 * platform unless is_game_challenge is set, and builds the presenter. onViewCreated labels or
 * hides the submit button and routes its clicks: Facebook goes through the presenter, which calls
 * back here for login, connect or sharing, while Instagram and games open their own activities. A
 * game result of RESULT_OK on request code 101 finishes the host, and completion is reported to
 * the host's ChallengeCompletedListener after a delay.
 */
package com.prinevel.thun.earnPoints.social;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.social.SocialChallengeView;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.thun.challenge.ChallengeCompletedListener;
import com.prinevel.thun.earnPoints.game.JavascriptGameActivity;
import com.prinevel.uikit.helper.socialmedia.SocialMediaHelper;

import app.mvp.base.MvpFragment;
import app.util.ViewUtils;

import app.common.core.util.AlertUtils;


import com.prinevel.thun.util.UiUtils;

public class SocialChallengeResponseFragment extends MvpFragment<SocialChallengeView, SocialChallengePresenter<SocialChallengeView>> implements SocialChallengeView, SocialMediaHelper.FacebookLoginListener, SocialMediaHelper.ShareListener {
    /**
     * Decoded from the challenge's response-setting JSON in createPresenter; it supplies the
     * subtype, the platforms and the Facebook share fields.
     */
    private StellarChallenges.Model.SocialMediaResponseSetting responseSetting;
    private StellarChallenges.Model.Challenge challenge;
    /**
     * Stays null for game challenges, so the click handler's null checks send those to the game
     * branch.
     */
    private String platform;
    /**
     * Shown while connecting to Facebook; showProgressDialog reuses it when it is already showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onViewCreated from the view, then used for dialogs and presenter calls; callbacks
     * that run before that see null.
     */
    private Context context;

    /**
     * Set only when the attaching context implements ChallengeCompletedListener, and otherwise
     * stays null.
     */
    private ChallengeCompletedListener hostListener;

    /**
     * Sends the Facebook token to the profile service. On a successful status the presenter
     * submits the response; on failure the progress dialog is dismissed and the error text is
     * shown in an alert.
     */
    private void connectFacebook(String token) {
        StellarNewProfile.connectToFacebook(token, new StellarModule.Listener<StellarNewProfile.Model.ConnectStatus>() {
            @Override
            public void failure(String error) {
                dismissProgressDialog();
                //show messages
                AlertUtils.showAlertDialog(getActivity(),
                        getString(R.string.challenge_response_title),
                        error,
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The OK handler only checks the activity state and returns, so
                                // closing the alert has no further effect.
                                if(getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                            }
                        }, true, true);
            }

            @Override
            public void success(StellarNewProfile.Model.ConnectStatus item) {
                if(item.getSuccess()) { 
                    // Calls the no-argument submit inherited from the base presenter, not the
                    // Context overload.
                    getPresenter().submitResponse();
                }
            }
        });
    }

    @Override
    public void showLoginRequired() {
        // Asks for the email permission, which onFacebookLoginSuccess checks before submitting.
        if(platform.equals("facebook"))
            SocialMediaHelper.loginWithFacebook(this, "email");
    }

    @Override
    public void showLikePrompt() {

    }

    @Override
    public void showShareDialog() {
        if (platform.equals("facebook")) {
            // The share uses the response setting's link, post title, post body and suggested
            // image; the outcome comes back through this fragment's ShareListener callbacks.
            SocialMediaHelper.share(this,
                    responseSetting.getUrl(),
                    responseSetting.getFacebookPostTitle(),
                    responseSetting.getFacebookPostBody(),
                    responseSetting.getSuggestedImage());
        }
    }

    @Override
    public void showPostPrompt() {

    }

    @Override
    public void showFollowDialog() {

    }

    @Override
    public void showSubmitError(String message) {
        // Uses the context cached in onViewCreated.
        AlertUtils.showMessage(context, message, true);
    }

    @Override
    public void onFacebookError(FacebookException e) {
        AlertUtils.showMessage(context, e.getMessage(), true);

    }

    @Override
    protected SocialChallengePresenter<SocialChallengeView> createPresenter() {
        Bundle args = getArguments();
        // Challenge holds a Gson JSON string; the same string is passed on unchanged to the game
        // activity.
        String jsonChallenge = args.getString("Challenge");
        challenge = new Gson().fromJson(jsonChallenge, StellarChallenges.Model.Challenge.class);
        // The response settings are themselves a JSON string nested inside the challenge.
        responseSetting = StellarModule.Controller.deserialize(challenge.getResponseSettingJson(), StellarChallenges.Model.SocialMediaResponseSetting.class);

        //game challenges don't need a platform
        if(!args.getBoolean("is_game_challenge"))
            platform = responseSetting.getPlatforms().get(0);

        // The delay is read from the bds_delay integer resource and handed to the presenter.
        int delay = getResources().getInteger(R.integer.bds_delay);
        // Passes -1 as the response id, with an empty filename and an empty image id.
        return new SocialChallengePresenter<>(getContext(), challenge.getId(),
                responseSetting.getSubtype(), platform, -1,
                "", "", delay);
    }

    
    

    @Override
    protected int getContentLayoutId () {
        return R.layout.content_earn_details;
    }

    protected void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Updates the message in place when a dialog is already showing, so repeated calls never stack
     * dialogs.
     */
    protected void showProgressDialog(String message) {
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.setMessage(message);
        else
            progressDialog = ProgressDialog.show(context, null, message);
    }

    @Override
    public void showError() {

    }

    @Override
    public void showProgress() {
    }

    @Override
    public void showChallengeResult(boolean successful, StellarChallenges.Model.ChallengeResponse response) {
        // The callback runs later through UiUtils.runDelayed, and hostListener must be set by
        // then, so the host must implement ChallengeCompletedListener. The success flag and the
        // response are not passed on.
        UiUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                hostListener.onChallengeCompleted();
            }
        });
    }

    @Override
    public void showRetryResult(boolean successful, StellarChallenges.Model.RetryChallengeResponse response) {
        // Retry outcomes reach the host the same way as first results, again without the flag or
        // the response.
        UiUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                hostListener.onChallengeCompleted();
            }
        });
    }

    @Override
    public void showConnectPrompt() {
        // Only Facebook has a connect flow: the current access token goes to connectFacebook, and
        // the progress dialog shown here is dismissed there on failure.
        if(platform.equals("facebook")) {
            showProgressDialog(getString(R.string.connect_to_facebook));
            connectFacebook(AccessToken.getCurrentAccessToken().getToken());
        }
    }

    @Override
    public void onShareSuccess(Sharer.Result result) {
        // Submits when the share dialog can show photo content or the share returned a post id;
        // otherwise the share result is dropped.
        if (ShareDialog.canShow(SharePhotoContent.class) || result.getPostId() != null)
            getPresenter().submitResponse();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used for the game activity. A successful game closes the host
        // activity, and every other result goes to the Facebook helper.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        } else {
            SocialMediaHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts without the listener can still attach, but hostListener then stays null.
        if ( context instanceof ChallengeCompletedListener) {
            hostListener = (ChallengeCompletedListener) context;
        }
    }

    @Override
    public void onFacebookLoginCancelled() {
        AlertUtils.showMessageRes(context, R.string.facebook_login_cancelled, false);
    }

    @Override
    public void onFacebookLoginError(FacebookException error) {
        AlertUtils.showMessage(context, error.getMessage(), true);
    }

    @Override
    public void onFacebookLoginSuccess(LoginResult loginResult) {
        // Submission needs email among the permissions granted in this login.
        if (loginResult.getRecentlyGrantedPermissions().contains("email")) {
            getPresenter().submitResponse(context);
        }
        else {
            AlertUtils.showMessageRes(context, R.string.email_permission_needed, false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context is cached only here, so dialogs and presenter calls depend on the view
        // having been created.
        context = view.getContext();
        Button submitButton = ViewUtils.findViewInView(view, R.id.submit_button);

        // Instagram post challenges hide the button and return before its click handler is
        // attached.
        if(platform != null && platform.equals("instagram") && responseSetting != null && responseSetting.getSubtype().equals("post")) {
            submitButton.setVisibility(View.GONE);
            return;
        }
        else {
            // A non-empty action text from the challenge takes precedence over the subtype-based
            // labels.
            if (!TextUtils.isEmpty(challenge.getAction())) {
                submitButton.setText(challenge.getAction());
            }
            else if (responseSetting != null && responseSetting.getSubtype().equals("post") || responseSetting.getSubtype().equals("share")) {
                submitButton.setText(getString(R.string.publish_challenge));
            }
            else if (responseSetting != null && responseSetting.getSubtype().equals("connect")) {
                submitButton.setText(getString(R.string.connect_challenge));
            }
            else {
                submitButton.setText(getString(R.string.submit_challenge));
            }
        }

        // Checks run in order: the facebook platform, then the instagram platform, then the game
        // flag. A non-game challenge with any other platform does nothing on click.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(platform != null && platform.equals("facebook")) {
                    getPresenter().submitResponse(context);
                }
                else if (platform != null && platform.equals("instagram")) {
                    // The Instagram activity receives the heading as its title and the challenge
                    // re-encoded as JSON under Challenge.
                    Intent instaIntent = new Intent(getActivity(), InstagramResponseActivity.class);
                    instaIntent.putExtra("instagram_challenge_title", challenge.getHeading());
                    instaIntent.putExtra("Challenge", new Gson().toJson(challenge));
                    startActivity(instaIntent);
                } else if (getArguments().getBoolean("is_game_challenge")) {
                    Bundle args = getArguments();
                    String jsonChallenge = args.getString("Challenge");
                    Intent javascriptIntent = new Intent(getActivity(), JavascriptGameActivity.class);
                    javascriptIntent.putExtra("Challenge", jsonChallenge);
                    // The result comes back in onActivityResult under request code 101.
                    startActivityForResult(javascriptIntent, 101);
                }
            }
        });
    }
}
