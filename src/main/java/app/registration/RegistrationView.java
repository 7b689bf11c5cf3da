/*
 * Sign-up callbacks added to the login view: bare success, success with credentials, phone
 * success, failure.
 */
package app.registration;

import app.login.LoginView;

public interface RegistrationView extends LoginView {

    void onSignUpSuccess();

    void onSignUpSuccess(String username, String password);

    void onSignUpUsingMobilePhoneSuccess(String username, String password);

    void onSignUpFailure(String reason);

}
