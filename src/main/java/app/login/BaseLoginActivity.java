/*
 * Runs a login screen that checks an email-or-phone field and a password field, then signs in
 * through a presenter. It also accepts Google, Facebook, Twitter and Instagram sign-ins and
 * forwards their tokens to the same presenter. After a successful login it may schedule geofencing
 * work, then either offers fingerprint enrollment or leaves through resetPasswordCheck, which
 * chooses the reset-password screen, a deep link carried in the start Intent, or the subclass's
 * onLogin. Fingerprint handling runs in two directions that share the encrypting flag and mCipher:
 * a crypto task prepares the cipher, its callback opens a biometric prompt, and the prompt's
 * success callback then either encrypts the typed password or decrypts the stored one and logs in.
 * Google sign-in uses two flags so that a failed connection is resolved only after the user asked
 * to sign in, and by only one resolution at a time.
 */
package app.login;

import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.textfield.TextInputLayout;
import com.prinevel.uikit.helper.socialmedia.SocialMediaHelper;
import com.prinevel.uikit.widget.InstagramLoginDialog;
import com.google.android.gms.plus.Plus;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import it.thun.app.THUN.R;
import app.common.core.util.AlertUtils;
import app.fingerprint.FingerprintCrypto;
import app.fingerprint.FingerprintPrefs;
import app.fingerprint.FingerprintSettings;
import app.mvp.base.MvpActivity;
import app.sdk.ActionIntents;
import app.sdk.CoreSdk;
import app.util.FontHelper;
import app.util.PermissionChecks;
import app.util.ViewUtils;
import app.view.permission.AccountPermissionFragment;

import java.io.IOException;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Login screen
 */
public abstract class BaseLoginActivity extends MvpActivity<LoginView, LoginPresenter<LoginView>>
        implements LoginView,
        View.OnClickListener,
        SocialMediaHelper.SocialMediaCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        AccountPermissionFragment.AccountPermissionCallback, FingerprintCrypto
        .CryptoCallback {

    public static final String TAG = "StellarLoginActivity";
    /**
     * Key of an Intent extra that holds a parcelable Intent. When it is present, the post-login
     * checks start that Intent instead of calling onLogin, but only if it resolves to an activity
     * inside this app's own package.
     */
    public static final String EXTRA_INTENT_DEEPLINK = "extra_deeplink";

    // On login successful
    public abstract void onLogin();

    /**
     * Called only from onClick for the sign-up button; each subclass chooses where it leads.
     */
    public abstract void onRegisterButtonClicked();

    /**
     * Request code for the Google Play Services resolution; onActivityResult uses it to tell that
     * result apart from those handed to SocialMediaHelper.
     */
    private static final int RC_SIGN_IN = 0;

    /**
     * Built only in onCreate, and only when the component name contains "Login"; otherwise it
     * stays null.
     */
    private GoogleApiClient mGoogleApiClient;
    private InstagramLoginDialog mInstagramLoginDialog;

    /**
     * Created lazily in onLoginAttemptSuccess the first time fingerprint enrollment may be
     * offered, with mFingerPrintListener receiving the user's answer.
     */
    public FingerprintSettings mStellarBiometricsManager;
    /**
     * Read from a boolean resource in onCreate's Login branch and false otherwise; when true, the
     * email field also accepts a mobile number and onClick routes the input through
     * isMostLikelyEmail.
     */
    private boolean mIsMobilePhoneEnabled;
    /**
     * True while a Google connection resolution activity is open, so onConnectionFailed does not
     * start a second one.
     */
    private boolean mIsResolving = false;
    /**
     * Set by onSignInClicked to record that the user asked for Google sign-in. It is cleared on
     * connection, or when the resolution returns without RESULT_OK; after that, connection
     * failures only dismiss the progress dialog.
     */
    private boolean mShouldResolve = false;
    /**
     * Holds only the dialog from the latest showProgressDialog(true) call, and that is the one
     * showProgressDialog(false) dismisses.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Optional icon for EditText errors, stored by setEditTextErrorDrawable with its bounds
     * already applied.
     */
    private Drawable mCustomEditTextErrorIcon;
    private TwitterLoginButton mTwitterLoginButton;

    /**
     * The crypto task for the current enrollment or sign-in; it is replaced on each start and
     * cancelled in onPause.
     */
    protected FingerprintCrypto.CryptoTask mAuthTask;
    protected FingerprintCrypto.AuthCallback mBiometricsAuthListener;
    /**
     * Shared mode switch, true while enrolling a fingerprint and false while signing in with one.
     * onAuthenticationSucceeded reads it to choose between encrypting the typed password and
     * decrypting the stored one.
     */
    protected boolean encrypting;
    /**
     * Cipher taken from the biometric prompt result. encryptString and the decrypt listener both
     * call doFinal on it, so it must be set by onAuthenticationSucceeded before either of them
     * runs.
     */
    protected Cipher mCipher;
    /**
     * Headless fragment that is looked up or added in onStart. It handles the account permission
     * request for Google sign-in and reports back through the AccountPermissionCallback methods.
     */
    private AccountPermissionFragment mAccountPermissionHelper;

    /**
     * Receives the user's answer to the enable-fingerprint dialog shown after a successful
     * password login.
     */
    public FingerprintSettings
            .FingerprintListener mFingerPrintListener = new FingerprintSettings
            .FingerprintListener() {
        @Override
        public void onAccept() {
            // Setup fingerprint authentication
            mAuthTask = new FingerprintCrypto.CryptoTask(
                    true, BaseLoginActivity.this.getApplicationContext(), BaseLoginActivity.this);
            // The task is started with true, matching the encrypting flag set here. The flag is
            // set before execute, so it is already true when the prompt's success callback reads
            // it.
            encrypting = true;
            mAuthTask.execute((Void) null);
        }

        @Override
        public void onDecline() {
            // Declining skips enrollment and leaves the screen the same way as a login without
            // fingerprint support.
            showProgressDialog(false);
            finish();
            resetPasswordCheck();
        }
    };

    @Override
    protected LoginPresenter<LoginView> createPresenter() {
        return new LoginPresenter<>(getApplicationContext());
    }

    /**
     * Reuses the fragment found by tag, for example after a configuration change, instead of
     * adding a second copy. A new fragment is added without a container view, and because commit
     * is asynchronous it is attached only when the transaction runs.
     */
    private void initAccountsPermissionHelper() {
        mAccountPermissionHelper = (AccountPermissionFragment) getSupportFragmentManager()
                .findFragmentByTag("AccountPermissionHelper");
        if (mAccountPermissionHelper == null) {
            mAccountPermissionHelper = new AccountPermissionFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(mAccountPermissionHelper, "AccountPermissionHelper");
            transaction.commit();
        }
    }

    /**
     * Treats the input as an email when it holds any ASCII letter or an @ sign. For example,
     * "3331234567" goes to phone validation, while "a1" or "x@y" goes to email validation.
     */
    private boolean isMostLikelyEmail(CharSequence emailOrMobilePhone) {
        return emailOrMobilePhone.toString().matches(".*[a-zA-Z]+.*") || emailOrMobilePhone
                .toString().contains("@");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only an activity whose component name contains "Login" sets up Google, Facebook, Twitter
        // and the login form. Any other subclass just runs super.onCreate and the biometric
        // listener below, and leaves mGoogleApiClient and mTwitterLoginButton null.
        if (getComponentName().toString().contains("Login")) {
            // The Google client asks for the profile and email scopes; connection results come
            // back to this activity's onConnected and onConnectionFailed.
            GoogleApiClient.Builder gsob = new GoogleApiClient.Builder(this);
            gsob.addConnectionCallbacks(this);
            gsob.addOnConnectionFailedListener(this);
            gsob.addApi(Plus.API);
            gsob.addScope(new Scope("profile"));
            gsob.addScope(new Scope("email"));
            mGoogleApiClient = gsob.build();
            super.onCreate(savedInstanceState);

            initializeFacebookButtonLogin();

            mIsMobilePhoneEnabled = getResources().getBoolean(R.bool
                    .enable_mobile_phone_login);
            // With phone login enabled, only the hint of the email field changes; validation still
            // reads the same R.id.email field.
            if (mIsMobilePhoneEnabled) {
                EditText emailEditText = (EditText) ViewUtils.findView(this, R.id.email);
                emailEditText.setHint(getResources().getString(R.string
                        .hint_email_mobile));
            }

            // Every listed view reports to onClick, which dispatches on the view id.
            ViewUtils.setOnClickAll(this, this,
                    R.id.email_sign_in_button,
                    R.id.forgot_password_text_view,
                    R.id.sign_up_button,
                    R.id.logout_button,
                    R.id.plus_sign_in_button,
                    R.id.about_text_view);

            SignInButton plusSignIn = (SignInButton) ViewUtils.findView(this,
                    R.id.plus_sign_in_button);
            // Restyles only the first TextView child of the Google button, giving it 20 px of
            // right padding and a spoken description, then stops.
            for (int i = 0; i < plusSignIn.getChildCount(); i++) {
                View v = plusSignIn.getChildAt(i);
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    if (tv != null) {
                        tv.setPadding(0, 0, 20, 0);
                        tv.setContentDescription(getString(R.string
                                .google_sign_in_button_description));
                        break;
                    }
                }
            }
            mTwitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
            // The Twitter button is optional in the layout, so it is configured only when found;
            // its results are passed to it through onActivityResult.
            if (mTwitterLoginButton != null) {
                mTwitterLoginButton.setPadding(getResources()
                        .getDimensionPixelSize(R.dimen.social_media_drawable_padding), 0, 0, 0);
                mTwitterLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                mTwitterLoginButton.setCallback(getTwitterCallback());
            }
        } else {
            super.onCreate(savedInstanceState);
        }

        // Built for both enrollment and sign-in; which of the two runs on success depends on the
        // encrypting flag at that moment.
        mBiometricsAuthListener = new FingerprintCrypto.AuthCallback(this) {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Only a user cancel is handled here: a toast is shown and the progress dialog is
                // dismissed. Other error codes leave the dialog on screen.
                if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                    Log.d(TAG, "Fingerprint Authentication Cancelled");
                    Toast.makeText(BaseLoginActivity.this, getResources()
                            .getString(R.string.fingerprint_authentication_cancelled),
                            Toast.LENGTH_LONG).show();
                    showProgressDialog(false);
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                // Keeps the cipher unlocked by the prompt; the later doFinal calls in
                // encryptString and the decrypt listener depend on it.
                mCipher = result.getCryptoObject().getCipher();

                if (encrypting) {
                    // Enrollment encrypts whatever is in the password field at this moment, stores
                    // the email field alongside it, then leaves through resetPasswordCheck. An
                    // encryption error is only logged, so the screen still closes.
                    String password = ViewUtils.getTextOf(BaseLoginActivity
                            .this, R.id.password).toString();
                    String email = ViewUtils.getTextOf(BaseLoginActivity
                            .this, R.id.email).toString();
                    encryptString(password, email);
                    showProgressDialog(false);
                    finish();
                    resetPasswordCheck();

                } else {
                    // Sign-in path: the stored Base64 ciphertext goes to decryptString, which ends
                    // in a login with the stored email.
                    String encryptedPassword = FingerprintPrefs.getPassword(BaseLoginActivity.this);
                    decryptString(encryptedPassword);
                }
            }

            // Called when a biometric was read but not recognised; the prompt stays open, so only
            // a toast is shown.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                AlertUtils.showToast(BaseLoginActivity.this, "Error in authentication");
            }
        };
    }

    /**
     * Registers the Facebook button with the public_profile and email permissions; the outcome
     * arrives in the onFacebookLogin callbacks.
     */
    protected void initializeFacebookButtonLogin() {
        SocialMediaHelper.registerFacebookButton(this, R.id
                .fb_sign_in_button, "public_profile", "email");
    }

    protected Callback<TwitterSession> getTwitterCallback() {
        return new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                showProgressDialog(true);
                // Joins the access token and its secret with a colon, so token "abc" and secret
                // "xyz" give "abc:xyz", the single string the presenter receives.
                String token = result.data.getAuthToken().token + ":" + result.data.getAuthToken().secret;
                getPresenter().verifyPhoneNumber(token);
            }

            @Override
            public void failure(TwitterException exception) {
                AlertUtils.showAlert(BaseLoginActivity.this, "", exception.getMessage());
            }
        };
    }

    protected InstagramLoginDialog.InstagramLoginListener getInstagramLoginCallback() {
        return new InstagramLoginDialog.InstagramLoginListener() {
            @Override
            public void onError(String errorMessage) {
                AlertUtils.showAlert(BaseLoginActivity.this, "", errorMessage);
                // The dialog is dismissed only when this activity holds one and it is being shown
                // as a dialog.
                if (mInstagramLoginDialog != null && mInstagramLoginDialog.getShowsDialog()) {
                    mInstagramLoginDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String authToken) {
                showProgressDialog(true);
                // The Instagram token is passed on with the progress dialog already showing.
                getPresenter().requestAccountVerification(authToken);
            }

            @Override
            public void onCancel() {

            }
        };
    }

    @Override
    public void onClick(View view) {
        CharSequence emailOrPassword;
        int id = view.getId();

        if (id == R.id.about_text_view) {
            onAboutAppClicked();

        } else if (id == R.id.email_sign_in_button) {
            emailOrPassword = ViewUtils.getTextOf(this, R.id.email);
            CharSequence password = ViewUtils.getTextOf(this, R.id.password);
            // The password is checked before the identifier, so both fields can show their errors
            // after a single tap.
            boolean isPasswordValid = validatePasswordTextField(password);

            if (mIsMobilePhoneEnabled) {
                // If the input is most likely an email address a verification
                // will be performed
                // if not a proper format of a mobile number is expected

                if (isMostLikelyEmail(emailOrPassword) && mIsMobilePhoneEnabled) {
                    if (validateEmailTextField(emailOrPassword) && isPasswordValid) {
                        showProgressDialog(true);
                        getPresenter().login(emailOrPassword.toString(), password.toString());
                    }
                } else {
                    // Input with no letters and no @ sign is treated as a phone number and sent to
                    // loginWithMobilePhone.
                    boolean isMobilePhoneInputValid = validateMobilePhoneTextField
                            (emailOrPassword);
                    if (isMobilePhoneInputValid && isPasswordValid && mIsMobilePhoneEnabled) {
                        showProgressDialog(true);
                        getPresenter().loginWithMobilePhone(emailOrPassword.toString(), password
                                .toString());
                    }
                }
            } else {
                boolean isEmailValid = validateEmailTextField(emailOrPassword);
                // Perform Login validation if email and password is correctly formatted
                if (isEmailValid && isPasswordValid) {
                    showProgressDialog(true);
                    getPresenter().login(emailOrPassword.toString(), password.toString());
                }
            }

        } else if (id == R.id.forgot_password_text_view) {
            onForgotPasswordClicked();

        } else if (id == R.id.logout_button) {
            // Logging out brings back the login form and hides the logout button.
            getPresenter().logout();
            ViewUtils.setVisibilityAll(this, View.VISIBLE, R.id.content_view);
            ViewUtils.setVisibilityAll(this, View.GONE, R.id.logout_button);

        } else if (id == R.id.plus_sign_in_button) {
            // Google sign-in continues only through the permission fragment. A grant leads to
            // onAccountPermissionGranted and then onSignInClicked; a denial leads to
            // onAccountPermissionDenied.
            if (PermissionChecks.hasPermissions(this)) {
                mAccountPermissionHelper.requestPermissionsIfNeeded();
            }

        } else if (id == R.id.sign_up_button) {
            onRegisterButtonClicked();
        }
    }

    /**
     * Only logs when the activity is finishing or destroyed, because a dialog cannot be attached
     * to a window that is going away. The dialog is shown as non-cancelable, so it stays until
     * code dismisses it.
     */
    protected void showProgressDialog(boolean show) {
        if (!isFinishing() && !ViewUtils.isActivityDestroyed(BaseLoginActivity.this)) {
            if (show) {
                mProgressDialog = ProgressDialog.show(this, "",
                        getString(R.string.logging_in), true, false);
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } else {
            Log.w(TAG, "No existing activity");
        }
    }

    protected void onForgotPasswordClicked() {
        // Opens the new-password web page in a browser; the URL is the client_url string resource
        // with /users/password/new appended.
        String urlToLaunch = getResources().getString(R.string.client_url) + "/users/password/new";
        Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(urlToLaunch));
        startActivity(browserIntent);
    }

    protected void onAboutAppClicked() {
        Intent intentAbout = new Intent();
        // The about screen is reached through an implicit action string from ActionIntents, not
        // through a class reference.
        intentAbout.setAction(ActionIntents.IntentFactory.getAboutAppAction(this));
        startActivity(intentAbout);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_login;
    }

    /**
     * Returns false and shows an error when the value is empty or fails Patterns.EMAIL_ADDRESS.
     * The error goes to the TextInputLayout when it is present, otherwise to the EditText.
     */
    protected boolean validateEmailTextField(CharSequence email) {

        EditText emailEditText = (EditText) ViewUtils.findView(this, R.id.email);
        TextInputLayout emailTextInputLayout =
                (TextInputLayout) ViewUtils.findView(this, R.id.email_text_input_layout);

        if (TextUtils.isEmpty(email)) {
            showEditTextError(emailTextInputLayout, emailEditText,
                    getResources().getString(R.string.error_field_required));
            return false;
        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showEditTextError(emailTextInputLayout, emailEditText,
                    getResources().getString(R.string.error_invalid_email));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Empty input always fails. The Patterns.PHONE check runs only when the
     * enable_mobile_phone_validation resource is true; otherwise any non-empty text passes. Errors
     * appear on the same field used for email.
     */
    private boolean validateMobilePhoneTextField(CharSequence mobilePhoneNumber) {

        boolean enableMobilePhoneValidation =
                getResources().getBoolean(R.bool.enable_mobile_phone_validation);

        EditText mobilePhoneEditText = (EditText) ViewUtils.findView(this, R.id.email);
        TextInputLayout mobilePhoneTextInputLayout =
                (TextInputLayout) ViewUtils.findView(this, R.id.email_text_input_layout);

        if (TextUtils.isEmpty(mobilePhoneNumber)) {
            showEditTextError(mobilePhoneTextInputLayout, mobilePhoneEditText,
                    getResources().getString(R.string.error_field_required));
            return false;
        }
        if (enableMobilePhoneValidation) {
            if (!android.util.Patterns.PHONE.matcher(mobilePhoneNumber).matches()) {
                showEditTextError(mobilePhoneTextInputLayout, mobilePhoneEditText,
                        getResources().getString(R.string.error_phone_number));
                return false;
            }
        }
        return true;
    }

    /**
     * Only checks that a password was entered; no length or content rules apply here.
     */
    private boolean validatePasswordTextField(CharSequence password) {
        TextInputLayout passwordTextInputLayout =
                (TextInputLayout) ViewUtils.findView(this, R.id.password_text_input_layout);

        if (TextUtils.isEmpty(password)) {
            EditText passwordEditText = (EditText) ViewUtils.findView(this, R.id.password);
            showEditTextError(passwordTextInputLayout, passwordEditText,
                    getResources().getString(R.string.error_field_required));
            return false;
        }
        return true;
    }

    @Override
    public void onLoginAttemptFailure(String errorString, int id) {

        // When hasBiometrics holds and id is 4005, the text becomes the fingerprint_reset_message
        // format filled with errorString. Every other case shows errorString unchanged.
        String message = errorString;

        // error 4005 clears the saved fingerprint credentials
        if (hasBiometrics() && id == 4005) {
            message = getString(R.string.fingerprint_reset_message, errorString);
            FingerprintPrefs.clearAll(this);
        }

        AlertUtils.showDialog(this, getString(R.string.login), message, true);
        showProgressDialog(false);
    }

    @Override
    public void onLoginAttemptSuccess(boolean success) {

        // Geofencing starts only when its boolean resource is set. On Lollipop and later it is a
        // JobScheduler job with id 1000 that needs any network; on older versions it is a service
        // started by action, with the package set so only this app's service can match.
        if (getResources().getBoolean(R.bool.geofencing_enabled)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler =
                        (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Scheduling again with the same id 1000 replaces a pending job with that id
                // rather than adding another.
                JobInfo myJob = new JobInfo.Builder(1000,
                        new ComponentName(this,
                                "com.prinevel.locations.ui.geofences.GeofenceJobService"))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .build();
                jobScheduler.schedule(myJob);
            } else {
                Intent intentService = new Intent(ActionIntents.ServiceIntents
                        .getGeofenceServiceAction(this));
                intentService.setPackage(getPackageName());
                startService(intentService);
            }
        }

        // With fingerprint support on and no stored credentials, the enable dialog is shown and
        // the progress dialog stays up; the screen then closes through mFingerPrintListener or the
        // biometric callbacks. In every other case the screen closes right away.
        if (FingerprintSettings.isEnabled(this)) {
            if (mStellarBiometricsManager == null) {
                mStellarBiometricsManager = new FingerprintSettings(BaseLoginActivity.this,
                        mFingerPrintListener);
            }

            if (!FingerprintPrefs.hasFingerprintData(BaseLoginActivity.this)) {
                mStellarBiometricsManager.showEnableDialog(this);
                // Allow Registration

            } else {
                showProgressDialog(false);
                finish();
                resetPasswordCheck();
            }
        } else {
            showProgressDialog(false);
            finish();
            resetPasswordCheck();
        }
    }

    /**
     * All three must hold: the device setting, saved fingerprint data and the resource that allows
     * fingerprint sign-in. This gates both the sign-in prompt in onResume and the 4005 handling.
     */
    protected boolean hasBiometrics() {
        return FingerprintSettings.isEnabled(this)
                && FingerprintPrefs.hasFingerprintData(this)
                && getResources().getBoolean(R.bool.enable_show_login_using_fingerprint);
    }

    /**
     * Decides where to go after login: the reset-password screen when CoreSdk reports a reset is
     * due, otherwise the deep link Intent from EXTRA_INTENT_DEEPLINK, otherwise onLogin.
     */
    @Deprecated
    public void resetPasswordCheck() {
        if (!CoreSdk.shouldResetPassword()) {

            Intent intent = getIntent().getParcelableExtra(EXTRA_INTENT_DEEPLINK);
            if (intent == null) {
                onLogin();
            } else {
                startDeepLinkIntent(intent);
            }

        } else {
            onShowResetPassword();
        }
    }

    /**
     * Applies the same three-way choice as resetPasswordCheck.
     */
    public void resetPasswordAndDeepLinkingCheck() {
        if (!CoreSdk.shouldResetPassword()) {
            Intent intent = getIntent().getParcelableExtra(EXTRA_INTENT_DEEPLINK);
            if (intent == null) {
                onLogin();
            } else {
                startDeepLinkIntent(intent);
            }
        } else {
            onShowResetPassword();
        }
    }

    /**
     * Strips every URI grant flag, so the forwarded Intent carries no URI permissions. It is
     * started only if it resolves to an activity inside this app's package; an Intent that
     * resolves nowhere or to another package falls back to onLogin.
     */
    private void startDeepLinkIntent(Intent intent) {
        intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // Pinning the resolved component makes the launch go to exactly the activity that passed
        // the package check.
        ComponentName target = intent.resolveActivity(getPackageManager());
        if (target != null && getPackageName().equals(target.getPackageName())) {
            intent.setComponent(target);
            startActivity(intent);
        } else {
            onLogin();
        }
    }

    /**
     * Finishing right after the start removes the login screen from the back stack.
     */
    public void onShowResetPassword() {
        Intent intentResetPassword = new Intent();
        intentResetPassword.setAction(ActionIntents.ResetPasswordIntents
                .getResetPasswordAction(this));
        startActivity(intentResetPassword);
        finish();
    }

    @Override
    protected void onResume() {

        // Each resume with saved fingerprint data starts a new task with false and clears
        // encrypting, so the prompt's success decrypts. onPause cancels the task, so leaving and
        // returning starts it again.
        if (hasBiometrics()) {
            mAuthTask = new FingerprintCrypto.CryptoTask(
                    false, getApplicationContext(), this);
            encrypting = false;
            mAuthTask.execute((Void) null);
            setListener(mDecryptStringListener);
        }
        super.onResume();
    }

    @Override
    public void onFacebookLoginSuccess(LoginResult loginResult) {
        showProgressDialog(true);
        getPresenter().logoutWithToken(loginResult.getAccessToken().getToken());
    }

    @Override
    public void onFacebookLoginCancelled() {
        AlertUtils.showMessage(this, R.string
                .facebook_login_cancelled, false);
    }

    @Override
    public void onFacebookLoginError(FacebookException e) {
        String message = String.format(getString(R.string.facebook_login_error_format),
                e.getMessage());
        AlertUtils.showError(this, message, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the Twitter button first, since it may belong to that button's
        // login flow.
        if (mTwitterLoginButton != null) {
            mTwitterLoginButton.onActivityResult(requestCode, resultCode, data);
        }

        // A resolution that returns anything but RESULT_OK (-1) clears mShouldResolve, so the
        // reconnect below does not open another resolution if it fails again. After RESULT_OK, the
        // retry may resolve again.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode != -1) {
                mShouldResolve = false;
            }

            mIsResolving = false;
            mGoogleApiClient.connect();
        } else {
            SocialMediaHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Disconnecting first forces a fresh connection attempt; mShouldResolve lets
     * onConnectionFailed open a resolution if that attempt fails.
     */
    private void onSignInClicked() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        mShouldResolve = true;
        mGoogleApiClient.connect();
        showProgressDialog(true);
    }

    @Override
    public void onInfoReceive(Map<String, Object> additionalInfo) {
        // The dynamicFontSize value must be a Boolean for the cast; when the key is missing or
        // maps to null, the font setting is left alone.
        if (additionalInfo.get("dynamicFontSize") != null) {
            FontHelper.setIgnoreDeviceFont(getApplicationContext(),
                    (Boolean) additionalInfo.get("dynamicFontSize"));
        }
    }

    @Override
    public int getScreenName() {
        return R.string.screen_login;
    }

    @Override
    public void onAccountPermissionGranted() {
        // Check to continue sign-in process after permission is granted
        onSignInClicked();
    }

    @Override
    public void onAccountPermissionDenied() {
        String rationale = mAccountPermissionHelper.getRationale();
        AlertUtils.showAlert(this, "", rationale);
    }

    /**
     * A successful connection ends the resolve cycle and fetches an OAuth token off the main
     * thread.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected:" + bundle);
        mShouldResolve = false;
        new GoogleProfileTask().execute();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        showProgressDialog(false);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Could not connect to Google Play Services.
        Log.d(TAG, "onConnectionFailed:" + result);

        // Resolves only when the user asked to sign in and no resolution is already open.
        // mIsResolving is set only after startResolutionForResult returns, so a failure while
        // starting leaves it false and the connection is retried.
        if (!mIsResolving && mShouldResolve) {
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(this, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Could not resolve ConnectionResult.", e);
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // Could not resolve the connection result, show the user an
                // error dialog.
                showProgressDialog(false);
                AlertUtils.showError(this, result.getErrorMessage(), true);
            }
        } else {
            showProgressDialog(false);
        }
    }

    @Override
    protected void onPause() {
        // Cancelling the crypto task here pairs with onResume starting a fresh one.
        super.onPause();
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the permission fragment field is set before any click can reach
        // it.
        initAccountsPermissionHelper();
    }

    /**
     * Fetches an OAuth token for the connected Google account.
     */
    private class GoogleProfileTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Starts empty, so any exception below yields an empty token, which onPostExecute
            // treats as a connection error.
            String token = "";
            try {
                // Runs off the main thread because GoogleAuthUtil.getToken blocks. The account
                // name comes from the connected client, and the scope string asks for profile and
                // email.
                token = GoogleAuthUtil.getToken(BaseLoginActivity.this, Plus.AccountApi
                                .getAccountName(mGoogleApiClient),
                        "oauth2:profile email");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GoogleAuthException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);

            // Clears the default account while still connected, so the next Google sign-in can
            // pick an account again.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            }

            if (!TextUtils.isEmpty(token)) {
                // A non-empty token is passed to the presenter's requestPasswordReset while the
                // progress dialog is still showing.
                getPresenter().requestPasswordReset(token);
            } else {
                AlertUtils.showMessage(BaseLoginActivity.this, R.string.google_connection_error,
                        true);
                showProgressDialog(false);
            }
        }
    }

    /**
     * Called once the crypto task has its cipher ready. It builds the prompt text, using the typed
     * email when enrolling and the stored email when signing in, then opens the biometric prompt
     * with mBiometricsAuthListener.
     */
    @Override
    public void onCryptographySuccess(boolean encryptionMode, BiometricPrompt.CryptoObject crypto) {
        Log.d(TAG, "Authenticate using fingerprint!");

        String dialogTitle;
        String dialogDescription;
        String cancelButtonText = getString(R.string.cancel);

        if (encryptionMode) {
            dialogTitle = getString(R.string.register_fingerprint);
            CharSequence email = ViewUtils.getTextOf(this, R.id.email);
            dialogDescription = String.format(getString(R.string.fingerprint_description),
                    email);
        } else {
            dialogTitle = getString(R.string.sign_in);
            dialogDescription = String.format(getString(R.string.fingerprint_description),
                    FingerprintPrefs.getEmail(this));
        }

        FingerprintCrypto.authenticate(this, encryptionMode, dialogTitle, null,
                dialogDescription, cancelButtonText, mBiometricsAuthListener, crypto);
    }

    /**
     * In either mode the only recovery is dismissing the progress dialog; no prompt is shown.
     */
    @Override
    public void onCryptographyFailed(boolean encryptionMode) {
        if (encryptionMode) {
            Log.d(TAG, "Registration failed!");
        } else {
            Log.d(TAG, "Authentication failed!");
        }

        showProgressDialog(false);
    }

    /**
     * Receives the outcome of decryptString.
     */
    public interface DecryptStringListener {

        void onDecryptError(String errorMessage);

        void onDecryptSuccess(String decryptedString);
    }

    public void setListener(
            DecryptStringListener listener) {
        mDecryptStringListener = listener;
    }

    /**
     * Default listener, installed at construction and set again on each fingerprint resume.
     */
    protected DecryptStringListener mDecryptStringListener =
            new DecryptStringListener() {

        @Override
        public void onDecryptError(String errorMessage) {
            // Every decrypt failure ends here, including those from onDecryptSuccess: the user
            // gets a toast, and FingerprintPrefs.clearAll is called.
            Log.d(TAG, "Error Decrypting String,"
                    + " Clearing previously saved data");
            Toast.makeText(BaseLoginActivity.this, getApplicationContext().getString(R.string
                            .fingerprint_error_decrypting), Toast.LENGTH_LONG)
                    .show();

            FingerprintPrefs.clearAll(BaseLoginActivity.this);

            Log.d(TAG, "Error: " + errorMessage);
        }

        @Override
        public void onDecryptSuccess(String decryptedString) {
            byte[] decryptedBytes;
            try {
                // The argument is the stored Base64 ciphertext as passed by decryptString. It is
                // decoded, decrypted with mCipher and turned into a String with the platform
                // default charset, then used with the stored email to log in.
                decryptedBytes = Base64.decode(decryptedString, Base64.NO_WRAP);
                String password = new String(mCipher.doFinal(decryptedBytes));
                getPresenter().login(FingerprintPrefs.getEmail(BaseLoginActivity.this), password);

            } catch (Exception e) {
                // A Base64, cipher or login error is routed to onDecryptError.
                mDecryptStringListener.onDecryptError(e.getMessage());
            }
        }
    };

    /**
     * Hands the ciphertext to the listener and sends anything it throws to onDecryptError; with no
     * listener nothing happens.
     */
    public void decryptString(String encryptedPassword) {
        Log.d(TAG, "Decrypting...");
        if (mDecryptStringListener != null) {
            try {
                mDecryptStringListener.onDecryptSuccess(encryptedPassword);
            } catch (Exception e) {
                mDecryptStringListener.onDecryptError(e.getMessage());
            }
        }
    }

    /**
     * Encrypts the bytes in the platform default charset and stores the Base64 form without line
     * breaks, then stores uniqueKey as the email. Decryption reverses these steps with the same
     * charset. Errors are only logged.
     */
    public void encryptString(String stringToEncrypt, String uniqueKey) {
        Log.d(TAG, "Encrypting...");
        try {
            byte[] encryptedBytes = mCipher.doFinal(stringToEncrypt.getBytes());
            String encryptedString = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

            FingerprintPrefs.savePassword(BaseLoginActivity.this, encryptedString);
            FingerprintPrefs.saveEmail(BaseLoginActivity.this, uniqueKey);

        } catch (Exception e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }

    }

    /**
     * Bounds are set to the intrinsic size because EditText.setError with a Drawable needs bounds
     * already set. A null drawable leaves any earlier icon in place.
     */
    public final void setEditTextErrorDrawable(Drawable drawable) {
        if (drawable != null) {
            mCustomEditTextErrorIcon = drawable;
            mCustomEditTextErrorIcon.setBounds(0, 0,
                    mCustomEditTextErrorIcon.getIntrinsicWidth(),
                    mCustomEditTextErrorIcon.getIntrinsicHeight());
        }
    }

    /**
     * Uses the custom icon when one was set, otherwise the default error icon.
     */
    private void showEditTextError(EditText editText, String errorMessage) {
        if (mCustomEditTextErrorIcon != null) {
            editText.setError(errorMessage, mCustomEditTextErrorIcon);
        } else {
            editText.setError(errorMessage);
        }
    }

    /**
     * Prefers the TextInputLayout's error line and falls back to the EditText's own error when the
     * layout is missing. This overload does not use mCustomEditTextErrorIcon.
     */
    protected void showEditTextError(TextInputLayout textInputLayout, EditText editText,
                                     String errorMessage) {
        if (textInputLayout != null) {
            textInputLayout.setError(errorMessage);
        } else {
            editText.setError(errorMessage);
        }
    }
}
