/*
 * Drives sign-in for a LoginView. Each public entry point hands credentials or a token to a
 * CoreSdk login call with the shared loginListener. On success the presenter fetches account info
 * before reporting back. fetchInfo uses the stored access token when one exists, otherwise the
 * client id and secret from resources. Info success and info failure both end in
 * onLoginAttemptSuccess, so the view only sees a failure when the SDK login itself fails. The
 * isFacebookLogin flag is set by some entry points before the call and is read back when the info
 * step finishes.
 */
package app.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.sdk.CoreSdk;
import it.thun.app.THUN.R;
import app.mvp.base.MvpPresenter;
import com.facebook.login.LoginManager;
import com.prinevel.corekit.models.StellarAuthentication;
import com.prinevel.corekit.models.StellarInfo;

import java.util.Map;

public class LoginPresenter<V extends LoginView> extends MvpPresenter<V> {

    protected Context context;

    /**
     * Shared by every login call; on success it chains into fetchInfo instead of telling the view
     * directly.
     */
    protected StellarAuthentication.LoginListener loginListener = new StellarAuthentication.LoginListener() {
        @Override
        public void failure(String reason, int errorCode) {
            getView().onLoginAttemptFailure(reason, errorCode);
        }

        @Override
        public void success() {
            fetchInfo();
        }
    };

    /**
     * The Google, Instagram and Twitter calls leave this unchanged, so it keeps the value from the
     * previous login call.
     */
    private boolean isFacebookLogin;

    private StellarInfo.InfoReceivedListener infoListener = new StellarInfo.InfoReceivedListener() {
        @Override
        public void success(Map<String, Object> settings) {
            Log.i("SLogin", " Info received");
            getView().onInfoReceive(settings);
            getView().onLoginAttemptSuccess(isFacebookLogin);
        }

        @Override
        public void failure(String s) {
            Log.i("SLogin", " Info Failed: " + s);
            getView().onLoginAttemptSuccess(isFacebookLogin);
        }
    };

    public LoginPresenter(Context context) {
        this.context = context;
    }

    private void fetchInfo() {
        String accessToken = CoreSdk.getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            StellarInfo.getInfo(accessToken, infoListener);
        } else {
            StellarInfo.getInfo(context.getString(R.string.client_id), context.getString(R.string.client_secret),
                    infoListener);
        }
    }

    public void login(String email, String password) {
        isFacebookLogin = false;
        CoreSdk.loginWithEmail(email, password, loginListener);
    }

    public void logoutWithToken(String token) {
        isFacebookLogin = true;
        CoreSdk.loginWithFacebook(token, loginListener);
        // Clears the Facebook LoginManager session right after the token has been handed to
        // CoreSdk.
        LoginManager.getInstance().logOut();
    }

    public void requestPasswordReset(String token) {
        CoreSdk.loginWithGoogle(token, loginListener);
    }

    public void requestAccountVerification(String token) {
        CoreSdk.loginWithInstagram(token, loginListener);
    }

    public void loginWithMobilePhone(String mobileNumber, String password) {
        isFacebookLogin = false;
        CoreSdk.loginWithUsername(mobileNumber, password, loginListener);
    }

    public void verifyPhoneNumber(String phoneNumber) {
        CoreSdk.loginWithTwitter(phoneNumber, loginListener);
    }

    public void logout() {
        CoreSdk.logout();
        LoginManager.getInstance().logOut();
    }
}
