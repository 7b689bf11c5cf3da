/*
 * Static entry point of the SDK that holds one shared configuration, preference store, AuthManager
 * and set of server controllers. initialize must run first: it validates and stores the endpoints,
 * starts the module controller (which marks the SDK initialized) and builds the controllers.
 * Almost every other method calls Preconditions.requireInitialized and throws if that has not
 * happened. Sign-up, login, password and tracking calls pass either the endpoint id and secret or
 * the current access token to the controllers, and login results go to a listener built with
 * authManager. Logout revokes the token on the server when needed, then clears the session, the
 * cached controller data and the member id.
 */
package app.sdk;

import android.content.Context;

import com.prinevel.corekit.models.StellarAuthentication;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.StellarSignUp;
import com.prinevel.corekit.models.StellarTracking;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;

import java.util.Map;

import app.mobile.sdk.config.Endpoints;
import app.mobile.sdk.config.listeners.image.ImageInterceptListener;
import app.mobile.sdk.config.listeners.tracking.TrackingListener;
import app.mobile.sdk.util.PreferenceStore;

public class CoreSdk {

	/**
	 * Does nothing until a store exists, which initialize or checkLoggedIn creates.
	 */
	public static void setMemberId(String memberId) {
		if(prefs != null) {
			prefs.putString("member_id_key", memberId);
			prefs.save();
		}
	}

	public static void setResetPassword(boolean resetPassword) {
		Preconditions.requireInitialized();
		authManager.setResetPassword(resetPassword);
	}

	public static boolean shouldResetPassword() {
		Preconditions.requireInitialized();
		return authManager.shouldResetPassword();
	}

	/**
	 * Performs a signup call
	 */
	public static void signUpBasic(String email, String password, String firstName, String lastName, String referral, StellarSignUp.SignUpListener listener) {
		Preconditions.requireInitialized();
		// Passes null as the password confirmation, whereas the other fixed-field variants pass
		// the password twice. The variants differ only in which profile fields they fill, and the
		// remaining fields are left null.
		signUpController.signup(config.getId(), config.getSecret(), email, password, null, firstName, lastName, null, null, null, null, null, null, null, referral, null, listener);
	}

	/**
	 * Performs a signup call
	 */
	public static void signUpWithMap(String email, String password, String passwordConfirmation, Map<String, Object> map, StellarSignUp.SignUpListener listener) {
		Preconditions.requireInitialized();
		// Sends the caller's own confirmation, and extra fields as a map instead of a fixed field
		// list.
		signUpController.signup(config.getId(), config.getSecret(), email, password, passwordConfirmation, map, listener);
	}

	public static void signUpFull(String email, String password, String firstName, String lastName, String phone,
						   String street, String city, String state, String postalCode, String country,
						   StellarSignUp.SignUpListener listener, String referral) {
		Preconditions.requireInitialized();
		signUpController.signup(config.getId(), config.getSecret(), email, password, password, firstName, lastName, phone, null, street, city, state, postalCode, country, referral, null, listener);
	}

	public static void signUpWithReferral(String email, String password, String firstName, String lastName, String birthday, String referral, StellarSignUp.SignUpListener listener) {
		Preconditions.requireInitialized();
		signUpController.signup(config.getId(), config.getSecret(), email, password, password, firstName, lastName, null, birthday, null, null, null, null, null, referral, null, listener);
	}

	public static void signUpWithProfile(String email, String password, String firstName, String lastName, String phone, String birthday, String referral, StellarSignUp.SignUpListener listener) {
		Preconditions.requireInitialized();
		signUpController.signup(config.getId(), config.getSecret(), email, password, password, firstName, lastName, phone, birthday, null, null, null, null, null, referral, null, listener);
	}

	public static void signUpSimple(String email, String password, String firstName, String lastName,
	                         String phone, String referral, StellarSignUp.SignUpListener listener) {
		Preconditions.requireInitialized();
		signUpController.signup(config.getId(), config.getSecret(), email, password, password, firstName, lastName, phone, null, null, null, null, null, null, referral, null, listener);
	}

	public static void trackUsage() {
		Preconditions.requireInitialized();
		// Sends whatever getAccessToken returns, which is null when nobody is logged in.
		trackingController.trackUsage(getAccessToken());
	}

	public static void trackMessage(int channel, String messageId, StellarModule.Listener<StellarSuccessResponse> listener) {
		Preconditions.requireInitialized();
		trackingController.trackMessage(getAccessToken(), channel, messageId, listener);
	}

	public interface LogoutListener {
		void onLoggedOut();
	}

	private static String apiKey;
	private static Context appContext;
	private static AuthManager authManager;
	private static PreferenceStore prefs;
	private static AuthManager.ResetPasswordListener resetListener;
	private static LogoutListener logoutListener;
	private static StellarAuthentication.Controller authController;
	private static StellarSignUp.Controller signUpController;
	private static Endpoints config;
	/**
	 * Created when the class loads, unlike the other controllers, which initialize builds.
	 */
	private static StellarModule.Controller moduleController = new StellarModule.Controller();
	private static StellarTracking.Controller trackingController;
	/**
	 * Set only by initializeModule; nothing here sets it back to false.
	 */
	private static boolean initialized;

	/* package */
	static void clearSession() {
		// Package-level entry point used by the revoke callbacks in logout.
		forceLogout();
	}

	public static void changePassword(String oldPassword, String newPassword, String confirmNewPassword, StellarAuthentication.ChangePasswordSuccessListener listener) {
		Preconditions.requireInitialized();
		authController.changePassword(getAccessToken(), oldPassword, newPassword, confirmNewPassword, listener);
	}

	public static void clearMemberId() {
		// Requires the store to exist; unlike setMemberId, it has no null check.
		prefs.remove("member_id_key");
		prefs.save();
	}

	public static String getAccessToken() {
		Preconditions.requireInitialized();
		return authManager.getAccessToken();
	}

	public static String getEndpointId() {
		Preconditions.requireInitialized();
		return config.getId();
	}

	public static String getEndpointSecret() {
		Preconditions.requireInitialized();
		return config.getSecret();
	}

	public static Context getContext() {
		Preconditions.requireInitialized();
		return appContext;
	}

	public static String getMemberId() {
		Preconditions.requireInitialized();
		if (prefs != null) {
			// Returns an empty string when no member id was stored.
			return prefs.getString("member_id_key", "");
		}
		return "";
	}

	public static String getRefreshToken() {
		Preconditions.requireInitialized();
		return authManager.getRefreshToken();
	}

	public static void initialize(Context context, SdkConfig sdkConfig) {
		// Read before initializeModule sets the flag, to tell a first initialize from a repeated
		// one.
		final boolean wasInitialized = initialized;
		Endpoints endpoints = sdkConfig.getEndpoints();
		// Throws IllegalArgumentException before anything is stored, so a bad configuration leaves
		// the earlier state untouched.
		Preconditions.validateEndpoints(endpoints);
		CoreSdk.config = endpoints;
		CoreSdk.apiKey = sdkConfig.getApiKey();
		// config and apiKey must be assigned before initializeModule, which reads both.
		appContext = context;
		initializeModule(context, sdkConfig.getModuleKey(), sdkConfig.getListener(), sdkConfig.getTrackingListener(), sdkConfig.isDebug());
		resetListener = sdkConfig.getResetListener();
		logoutListener = sdkConfig.getLogoutListener();

		// An existing store is reused, and so is a manager from an earlier initialize, so a repeated
		// initialize keeps the current session. A manager created early by checkLoggedIn is rebuilt
		// from the same store with the configured listener.
		if (prefs == null) {
			prefs = new PreferenceStore(appContext);
		}

		if (authManager == null || !wasInitialized) {
			authManager = new AuthManager(prefs, resetListener);
		}
		// The controllers are rebuilt on every initialize, so earlier instances and their state
		// are dropped.
		authController = new StellarAuthentication.Controller();
		signUpController = new StellarSignUp.Controller();
		trackingController = new StellarTracking.Controller();
	}

	private static void initializeModule(Context context, String moduleKey, ImageInterceptListener listener, TrackingListener trackingListener, boolean debug) {
		moduleController.initialize(context, config.getUrl(), apiKey, moduleKey, listener, trackingListener, debug);
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isLoggedIn() {
		Preconditions.requireInitialized();
		return checkLoggedIn(getContext());
	}

	/**
	 * Works without initialize: it lazily creates the store and the manager from the given
	 * context, so ActivityTracker can ask before setup. A manager created here keeps the current
	 * resetListener, which is null before the first initialize.
	 */
	public static boolean checkLoggedIn(Context context) {

		if (prefs == null) {
			prefs = new PreferenceStore(context);
		}

		if (authManager == null) {
			authManager = new AuthManager(prefs, resetListener);
		}

		return authManager.isLoggedIn();
	}

	public static boolean shouldSendLocation() {
		Preconditions.requireInitialized();
		// Returns true, meaning anonymous, when there is no session.
		return authManager.shouldSendLocationAnonymously();
	}

	/**
	 * Checks if the access token has expired.
	 */
	public static boolean isTokenExpired() {
		Preconditions.requireInitialized();
		return authManager.isTokenExpired();
	}

	/**
	 * Convenience method for authenticating user with their email address and password
	 */
	public static void loginWithEmail(String email, String password, StellarAuthentication.LoginListener listener) {
		Preconditions.requireInitialized();
		// The received-listener is given authManager and the caller's listener. A fresh outer
		// StellarAuthentication is created only to build this inner-class instance.
		final StellarAuthentication.StellarAuthenticationReceivedListener receivedListener = new StellarAuthentication().new StellarAuthenticationReceivedListener(authManager, listener);
		// Uses the "password" grant with the email; username login puts the name in a different
		// argument slot.
		authController.login("password", config.getId(), config.getSecret(), email, null, null, password, null, null, receivedListener);
	}

	/**
	 * Convenience method for authenticating user with their facebook account
	 */
	public static void loginWithFacebook(String socialAccessToken, StellarAuthentication.LoginListener listener) {
		Preconditions.requireInitialized();
		final StellarAuthentication.StellarAuthenticationReceivedListener receivedListener = new StellarAuthentication().new StellarAuthenticationReceivedListener(authManager, listener);
		// Social logins use the "assertion" grant with the provider name and the provider's token.
		authController.login("assertion", config.getId(), config.getSecret(), null, null, null, null, "facebook", socialAccessToken, receivedListener);
	}

	/**
	 * convenience method for authenticating user with their google account
	 */
	public static void loginWithGoogle(String socialAccessToken, StellarAuthentication.LoginListener listener) {
		Preconditions.requireInitialized();
		final StellarAuthentication.StellarAuthenticationReceivedListener receivedListener = new StellarAuthentication().new StellarAuthenticationReceivedListener(authManager, listener);
		authController.login("assertion", config.getId(), config.getSecret(), null, null, null, null, "google", socialAccessToken, receivedListener);
	}

	public static void loginWithInstagram(String socialAccessToken, StellarAuthentication.LoginListener listener) {
		Preconditions.requireInitialized();
		final StellarAuthentication.StellarAuthenticationReceivedListener receivedListener = new StellarAuthentication().new StellarAuthenticationReceivedListener(authManager, listener);
		authController.login("assertion", config.getId(), config.getSecret(), null, null, null, null, "instagram", socialAccessToken, receivedListener);
	}

	/**
	 * Convenience method for authenticating user with their username and password
	 */
	public static void loginWithUsername(String username, String password, StellarAuthentication.LoginListener listener) {
		Preconditions.requireInitialized();
		final StellarAuthentication.StellarAuthenticationReceivedListener receivedListener = new StellarAuthentication().new StellarAuthenticationReceivedListener(authManager, listener);
		authController.login("password", config.getId(), config.getSecret(), null, username, null, password, null, null, receivedListener);
	}

	/**
	 * Convenience method for authenticating user with their twitter account
	 */
	public static void loginWithTwitter(String socialAccessToken, StellarAuthentication.LoginListener listener) {
		Preconditions.requireInitialized();
		final StellarAuthentication.StellarAuthenticationReceivedListener receivedListener = new StellarAuthentication().new StellarAuthenticationReceivedListener(authManager, listener);
		authController.login("assertion", config.getId(), config.getSecret(), null, null, null, null, "twitter", socialAccessToken, receivedListener);
	}

	/**
	 * attempts to revoke the access token on the server, removes all tokens and user info locally
	 */
	public static void logout() {
		Preconditions.requireInitialized();
		// Read directly from the store; third-party sessions skip the server revoke.
		final boolean isThirdParty = prefs.getBoolean("IS_THIRD_PARTY_AUTH", false);
		if (isThirdParty) {
			CoreSdk.forceLogout();
		} else {
			// Both outcomes clear the local session, so a failed revoke still logs the user out.
			StellarAuthentication.RevokeTokenListener revokeTokenListener = new StellarAuthentication.RevokeTokenListener() {
				@Override
				public void failure(String s) {
					CoreSdk.clearSession();
				}

				@Override
				public void success(StellarSuccessResponse stellarSuccessResponse) {
					CoreSdk.clearSession();
				}
			};
			authController.revokeAccessToken(getAccessToken(), getEndpointId(), getEndpointSecret(), revokeTokenListener);
		}
	}

	private static void forceLogout() {
		authManager.logout();
		// Memory and store are cleared first, then the cached controller data and the member id,
		// and only then is the listener called, so the listener sees a logged-out state.
		authController.evictAllCache();
		clearMemberId();
		if (logoutListener != null) {
			logoutListener.onLoggedOut();
		}
	}

	/**
	 * refresh a new access token and refresh token from the server
	 */
	public static void refreshToken() {
		Preconditions.requireInitialized();
		final String oldRefreshToken = authManager.getRefreshToken();
		// A synchronous call made with the stored refresh token.
		final StellarAuthentication.Model.Authentication authentication = authController.refreshToken(config.getId(), config.getSecret(), oldRefreshToken);
		// Null when the server refuses: the session keeps its tokens.
		if (authentication != null) {
			// A user is already logged in here, so handleLogin saves the new tokens and a fresh
			// createdAt without calling the reset listener.
			authManager.handleLogin(authentication);
		}
	}

	public static StellarAuthentication.Model.GcmRegistrationResponse registerGcmId(String gcmId, String deviceType){
		// Sends the current access token with the device id and type, and returns the controller's
		// response directly.
		return authController.registerGcmId(getAccessToken(), gcmId, deviceType);
	}
}
