/*
 * Holds the login session, meaning the tokens, their lifetime and the settings from an
 * authentication, and mirrors it in a PreferenceStore. A new instance rebuilds the session at
 * construction when the stored LOGGED_IN flag is set. saveAuthentication writes every field, and
 * handleLogin also sets the flag and notifies the reset listener, but only on the first login.
 * With no session the getters return null, false or true instead, and logout clears both memory
 * and the whole store.
 */
package app.sdk;

import android.util.Log;

import com.prinevel.corekit.models.StellarAuthentication;

import app.mobile.sdk.util.PreferenceStore;

public final class AuthManager {
	private StellarAuthentication.Model.Authentication authentication;
	private StellarAuthentication.Model.Settings settings;
	private PreferenceStore storage;
	/**
	 * Static, so each constructor replaces the listener that every instance uses.
	 */
	private static ResetPasswordListener resetListener;

	public AuthManager(PreferenceStore storage, ResetPasswordListener resetListener) {
		this.storage = storage;
		AuthManager.resetListener = resetListener;
		// Missing keys fall back to empty tokens, zero times and the default flags.
		if (storage != null && isLoggedIn()) {
			authentication = new StellarAuthentication.Model.Authentication();
			authentication.setAccessToken(storage.getString("ACCESS_TOKEN", ""));
			authentication.setRefreshToken(storage.getString("REFRESH_TOKEN", ""));
			authentication.setExpiresIn(storage.getLong("EXPIRES_IN", 0L));
			authentication.setCreatedAt(storage.getLong("CREATED_AT", 0L));
			authentication.setResetPassword(storage.getBoolean("FORCE_RESET_PASSWORD", false));
			authentication.setThirdPartyAuth(storage.getBoolean("IS_THIRD_PARTY_AUTH", false));
			settings = new StellarAuthentication.Model.Settings();
			// Defaults to true when never stored, matching what shouldSendLocationAnonymously
			// returns with no session.
			settings.setSendLocationAnonymously(storage.getBoolean("SEND_LOCATION_ANONYMOUSLY", true));
		}
	}

	private void markLoggedIn() {
		storage.putBoolean("LOGGED_IN", true);
		storage.save();
	}

	public String getAccessToken() {
		if (authentication != null) {
			return authentication.getAccessToken();
		} else {
			Log.e("StellarAuthenticator", "Authentication is NULL, make sure to call login() first.");
			return null;
		}
	}

	public String getRefreshToken() {
		if (authentication != null) {
			return authentication.getRefreshToken();
		} else {
			Log.e("StellarAuthenticator", "Authentication is NULL, make sure to call login() first.");
			return null;
		}
	}

	public boolean isLoggedIn() {
		return storage.getBoolean("LOGGED_IN", false);
	}

	public boolean shouldSendLocationAnonymously() {
		if (authentication != null && settings != null) {
			return settings.isSendLocationAnonymously();
		} else {
			// Without a session, location is treated as anonymous.
			return true;
		}
	}

	/**
	 * Checks to see if the access token has expired.
	 * Note: checks for 96% of 'expires_in' seconds
	 * @return true if the access token has expired, otherwise false.
	 */
	public boolean isTokenExpired() {
		if (this.authentication != null){
			// createdAt is in seconds, as set by saveAuthentication. Example: expiresIn 3600 and
			// createdAt 1,000,000 give 3456 + 1,000,000 = 1,003,456, so the token counts as
			// expired from second 1,003,457, which is 144 seconds before its real end.
			long expiresAt = (long) (this.authentication.getExpiresIn() * 0.96) + this.authentication.getCreatedAt();
			long nowSeconds = System.currentTimeMillis() / 1000;
			return nowSeconds > expiresAt;
		}else {
			Log.e("StellarAuthenticator", "Authentication is NULL, make sure to call login() first.");
			// With no session the token is reported as not expired.
			return false;
		}

	}

	public void handleLogin(StellarAuthentication.Model.Authentication authentication) {
		saveAuthentication(authentication);
		// When a user is already logged in, as after a token refresh, the new tokens are saved but
		// no listener is called.
		if (!isLoggedIn()) {
			markLoggedIn();
			if (resetListener != null) {
				if (authentication.shouldResetPassword()) {
					resetListener.onResetPasswordRequired();
				} else {
					resetListener.onLoginComplete();
				}
			}
		}
	}

	public void logout() {
		authentication = null;
		settings = null;
		// Clears every key of the store, not only the keys written here.
		storage.clear();
	}

	public void saveAuthentication(StellarAuthentication.Model.Authentication authentication) {
		// Overwrites createdAt on the passed object with the current time in seconds, so expiry is
		// counted from when the response was saved.
		authentication.setCreatedAt(System.currentTimeMillis() / 1000);
		this.authentication = authentication;
		storage.putString("ACCESS_TOKEN", authentication.getAccessToken());
		storage.putString("REFRESH_TOKEN", authentication.getRefreshToken());
		storage.putLong("EXPIRES_IN", authentication.getExpiresIn());
		storage.putLong("CREATED_AT", authentication.getCreatedAt());
		storage.putBoolean("FORCE_RESET_PASSWORD", authentication.shouldResetPassword());
		storage.putBoolean("IS_THIRD_PARTY_AUTH", authentication.isThirdPartyAuth());
		// A response without settings keeps the earlier settings and the stored value.
		if(authentication.getSettings() != null) {
			settings = authentication.getSettings();
			storage.putBoolean("SEND_LOCATION_ANONYMOUSLY", authentication.getSettings().isSendLocationAnonymously());
		}
		storage.save();
	}

	public void setResetPassword(boolean resetPassword) {
		storage.putBoolean("FORCE_RESET_PASSWORD", resetPassword);
		storage.save();
		// Without an existing session only the stored flag is written.
		if (authentication != null) {
			authentication.setResetPassword(storage.getBoolean("FORCE_RESET_PASSWORD", false));
		} else {
			Log.e("StellarAuthenticator", "Authentication is NULL, make sure to call login() first.");
		}
	}

	public boolean shouldResetPassword() {
		if (authentication != null) {
			return authentication.shouldResetPassword();
		} else {
			return false;
		}
	}

	public interface ResetPasswordListener {
		void onResetPasswordRequired();
		void onLoginComplete();
	}
}
