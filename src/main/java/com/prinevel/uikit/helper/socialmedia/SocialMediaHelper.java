/*
 * Wraps the Facebook SDK's login button, login manager and share dialog behind static helpers that
 * all register on one lazily created CallbackManager. Each helper turns the SDK's FacebookCallback
 * into calls on a small listener interface that the caller implements. Results arrive only after
 * the hosting screen forwards its onActivityResult to the static method here, which hands them to
 * the shared manager.
 */
package com.prinevel.uikit.helper.socialmedia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

/**
 * Facebook login and link sharing. The screen that starts one must pass its onActivityResult on
 * to {@link #onActivityResult}, which delivers the outcome to that screen's listener.
 */
public class SocialMediaHelper {

    /**
     * Shared by every caller for the life of the process. It is created on first use and never
     * cleared.
     */
    private static CallbackManager callbackManager;

    private SocialMediaHelper() {
    }

    private static CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Maps the SDK's three outcomes one-to-one onto the listener's methods.
     */
    private static FacebookCallback<LoginResult> loginCallback(final FacebookLoginListener listener) {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                listener.onFacebookLoginSuccess(result);
            }

            @Override
            public void onCancel() {
                listener.onFacebookLoginCancelled();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFacebookLoginError(error);
            }
        };
    }

    /**
     * Makes the activity's Facebook login button (a LoginButton) ask for these permissions and
     * report to the activity.
     */
    public static <A extends Activity & SocialMediaCallback> void registerFacebookButton(A activity, int buttonId, String... permissions) {
        // The view with this id must be a LoginButton, since findViewById's generic return is
        // assigned straight to that type.
        LoginButton button = activity.findViewById(buttonId);
        button.setPermissions(permissions);
        button.registerCallback(getCallbackManager(), loginCallback(activity));
    }

    public static <F extends Fragment & FacebookLoginListener> void loginWithFacebook(F fragment, String... permissions) {
        // A fresh callback for this fragment is registered on the LoginManager singleton, using
        // the shared manager, before the login starts.
        LoginManager.getInstance().registerCallback(getCallbackManager(), loginCallback(fragment));
        // Passing the fragment sends the login result to the fragment's onActivityResult, which
        // then has to call onActivityResult here.
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList(permissions));
    }

    /**
     * Opens Facebook's share dialog for a link; the image is optional.
     */
    public static <F extends Fragment & ShareListener> void share(final F fragment, String url, String title, String body, String imageUrl) {
        ShareDialog dialog = new ShareDialog(fragment);
        dialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                fragment.onShareSuccess(result);
            }

            @Override
            public void onCancel() {
                fragment.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                fragment.onFacebookError(error);
            }
        });
        ShareLinkContent.Builder content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setContentTitle(title)
                .setContentDescription(body);
        // A null or empty imageUrl is left unset instead of being passed to Uri.parse.
        if (!TextUtils.isEmpty(imageUrl)) {
            content.setImageUrl(Uri.parse(imageUrl));
        }
        dialog.show(content.build());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Until some helper has created the manager there is nothing to route results to, so they
        // are dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One method for each SDK login outcome, called from loginCallback.
     */
    public interface FacebookLoginListener {
        void onFacebookLoginSuccess(LoginResult loginResult);

        void onFacebookLoginCancelled();

        void onFacebookLoginError(FacebookException e);
    }

    /**
     * What a login screen implements to hear from its Facebook button.
     */
    public interface SocialMediaCallback extends FacebookLoginListener {
    }

    /**
     * One method for each share outcome, called from the callback that share registers.
     */
    public interface ShareListener {
        void onShareSuccess(Sharer.Result result);

        void onCancel();

        void onFacebookError(FacebookException e);
    }
}
