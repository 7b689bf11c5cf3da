/*
 * Extends the login presenter with sign-up calls. Each one sends the form values to a CoreSdk
 * sign-up method together with a SignUpCallback that holds the credentials to log in with
 * afterwards. When mobile-phone login is enabled, the full-profile, mailing-address and
 * mobile-phone calls store the phone number as that username; the email, card and birthday calls
 * always store the email. The callback turns an SDK success into one of the view's three success
 * callbacks and a failure into onSignUpFailure.
 */
package app.registration;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.login.LoginPresenter;
import app.sdk.CoreSdk;
import com.prinevel.corekit.models.StellarAuthentication;
import com.prinevel.corekit.models.StellarSignUp;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;

import java.util.Map;

public class RegistrationPresenter extends LoginPresenter<RegistrationView> {

    /**
     * Fixed at construction; it decides both the stored username and which success callback the
     * view receives.
     */
    private boolean isMobilePhoneEnabled;

    public RegistrationPresenter(Context context, boolean isMobilePhoneEnabled) {
        super(context);
        // Listener instance is created but never kept or used.
        new StellarAuthentication.UpdateProfileSuccessListener() {
            @Override
            public void success(StellarSuccessResponse stellarSuccessResponse) {
                Log.d(RegistrationPresenter.class.getSimpleName(), "Successfully updated Birthdate.");
            }

            @Override
            public void failure(String reason) {
                Log.e(RegistrationPresenter.class.getSimpleName(), "Error while trying to Update Birthdate.");
            }
        };
        this.isMobilePhoneEnabled = isMobilePhoneEnabled;
    }

    /**
     * Sends the birthday and an extra options map through signUpWithMap; the login username is
     * always the email.
     */
    public void signUpWithBirthday(String email, String password, String birthday, Map<String, Object> options) {
        CoreSdk.signUpWithMap(email, password, birthday, options, new SignUpCallback(email, password));
    }

    public void signUpWithEmail(String email, String password, String firstName, String lastName, String referralCode) {
        CoreSdk.signUpBasic(email, password, firstName, lastName, referralCode, new SignUpCallback(email, password));
    }

    public void signUpWithFullProfile(String email, String password, String firstName, String lastName, String mobilePhone, String cardNumber, String referralCode) {
        String username = isMobilePhoneEnabled ? mobilePhone : email;
        CoreSdk.signUpWithProfile(email, password, firstName, lastName, mobilePhone, cardNumber, referralCode, new SignUpCallback(username, password));
    }

    public void signUpWithCardNumber(String email, String password, String firstName, String lastName, String cardNumber, String referralCode) {
        CoreSdk.signUpWithReferral(email, password, firstName, lastName, cardNumber, referralCode, new SignUpCallback(email, password));
    }

    public void signUpWithMailingAddress(String email, String password, String firstName, String lastName, String mobilePhone, String birthday, String addr1, String city, String state, String postalCode, String referralCode) {
        String username = isMobilePhoneEnabled ? mobilePhone : email;
        // signUpFull takes the callback before the referral code, unlike the other sign-up calls.
        // It has no birthday slot, so the birthday is not sent; the country is left empty.
        CoreSdk.signUpFull(email, password, firstName, lastName, mobilePhone, addr1, city, state, postalCode, null, new SignUpCallback(username, password), referralCode);
    }

    public void signUpWithMobilePhone(String email, String password, String firstName, String lastName, String mobilePhone, String referralCode) {
        String username = isMobilePhoneEnabled ? mobilePhone : email;
        CoreSdk.signUpSimple(email, password, firstName, lastName, mobilePhone, referralCode, new SignUpCallback(username, password));
    }

    /**
     * Inner and non-static, so it reads getView() and isMobilePhoneEnabled from the presenter when
     * the SDK responds.
     */
    protected class SignUpCallback extends StellarSignUp.SignUpListener {

        private String username;
        private String password;

        public SignUpCallback(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public void success(StellarSuccessResponse stellarSuccessResponse) {
            // When both values are empty there is nothing to log in with, so the view only ends
            // the sign-up. Otherwise the flag picks the login path: with it set, even an email
            // username goes through onSignUpUsingMobilePhoneSuccess and so to username login.
            if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
                getView().onSignUpSuccess();
            } else if (isMobilePhoneEnabled) {
                getView().onSignUpUsingMobilePhoneSuccess(username, password);
            } else {
                getView().onSignUpSuccess(username, password);
            }
        }

        @Override
        public void failure(String s) {
            getView().onSignUpFailure(s);
        }
    }
}
