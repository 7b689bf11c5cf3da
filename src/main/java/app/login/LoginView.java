/*
 * Callbacks a login screen receives: login failure, login success, and account settings.
 */
package app.login;

import app.mvp.base.MvpView;

import java.util.Map;

public interface LoginView extends MvpView {

    void onLoginAttemptFailure(String error, int s);

    void onLoginAttemptSuccess(boolean isFacebookLogin);

    void onInfoReceive(Map<String, Object> settings);
}
