/*
 * Carries the settings that CoreSdk.initialize reads: endpoints, API and module keys, image and
 * tracking listeners, the debug flag, and the logout and reset-password listeners. Instances come
 * only from SdkConfigBuilder: its setters fill fields, and build copies them into the private
 * constructor without validation. The endpoint checks happen later, in initialize. UserAgent
 * separately builds a user agent string from the installed app version and the device platform.
 */
package app.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.mobile.sdk.config.Endpoints;
import app.mobile.sdk.config.listeners.image.ImageInterceptListener;
import app.mobile.sdk.config.listeners.tracking.TrackingListener;

public class SdkConfig {

	public AuthManager.ResetPasswordListener getResetListener() {
		return resetListener;
	}

	public CoreSdk.LogoutListener getLogoutListener() {
		return logoutListener;
	}

	public TrackingListener getTrackingListener() {
		return trackingListener;
	}

	public ImageInterceptListener getListener() {
		return listener;
	}

	public Endpoints getEndpoints() {
		return endpoints;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public boolean isDebug() { return debug; }

	private Endpoints endpoints;
	private String apiKey;
	private String moduleKey;
	private ImageInterceptListener listener;
	private TrackingListener trackingListener;
	private boolean debug;
	private CoreSdk.LogoutListener logoutListener;
	private AuthManager.ResetPasswordListener resetListener;

	/**
	 * Private, so build is the only way to create a config.
	 */
	private SdkConfig(Endpoints endpoints, String apiKey, String moduleKey, ImageInterceptListener listener, TrackingListener trackingListener, boolean debug, CoreSdk.LogoutListener logoutListener, AuthManager.ResetPasswordListener resetListener) {
		this.endpoints = endpoints;
		this.moduleKey = moduleKey;
		this.listener = listener;
		this.trackingListener = trackingListener;
		this.debug = debug;
		this.logoutListener = logoutListener;
		this.resetListener = resetListener;
		this.apiKey = apiKey;
	}

	public static class UserAgent {

		public static String getUserAgent(Context context) {
			// Joins the app version and the platform with a space, for example "Shop/2.4.1
			// Android/14/ModelX".
			return String.format("%s %s", getAppVersion(context), getPlatformInfo());
		}

		private static String getPlatformInfo() {
			return String.format("Android/%s/%s", Build.VERSION.RELEASE, Build.MODEL);
		}

		private static String getAppVersion(Context context) {
			PackageInfo packageInfo = getPackageInfo(context);
			// The version name must begin with a word, a space and three dot-separated numbers.
			// For example, "Shop 2.4.1 beta" matches and yields "Shop/2.4.1", while "2.4.1" alone
			// does not match.
			if (packageInfo != null && packageInfo.versionName != null && packageInfo.versionName.matches("^\\w+ \\d+(\\.\\d+){2}.*")) {
				String[] versionParts = packageInfo.versionName.split(" ");
				return String.format("%s/%s", versionParts[0], versionParts[1]);
			}
			// A name that does not match, or missing package info, gives this fixed default.
			return "Acme 1.0.0";
		}

		private static PackageInfo getPackageInfo(Context context) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				// A lookup failure only prints the trace and returns null, which getAppVersion
				// turns into the default.
				e.printStackTrace();
			}
			return packageInfo;
		}
	}

	public static class SdkConfigBuilder {

		private Endpoints endpoints;
		private String apiKey;
		private String moduleKey;
		private ImageInterceptListener listener;
		private TrackingListener trackingListener;
		/**
		 * Unset fields stay null and debug stays false; build passes them on as they are.
		 */
		private boolean debug;
		private CoreSdk.LogoutListener logoutListener;
		private AuthManager.ResetPasswordListener resetListener;

		public SdkConfigBuilder() {

		}

		public SdkConfig build() {
			return new SdkConfig(endpoints, apiKey, moduleKey, listener, trackingListener, debug, logoutListener, resetListener);
		}

		public SdkConfigBuilder setDebug(boolean debug) {
			this.debug = debug;
			return this;
		}

		public SdkConfigBuilder setResetListener(AuthManager.ResetPasswordListener resetListener) {
			this.resetListener = resetListener;
			return this;
		}

		public SdkConfigBuilder setLogoutListener(CoreSdk.LogoutListener logoutListener) {
			this.logoutListener = logoutListener;
			return this;
		}

		public SdkConfigBuilder setTrackingListener(TrackingListener trackingListener) {
			this.trackingListener = trackingListener;
			return this;
		}

		public SdkConfigBuilder setListener(ImageInterceptListener listener) {
			this.listener = listener;
			return this;
		}

		public SdkConfigBuilder setEndpoints(Endpoints endpoints) {
			this.endpoints = endpoints;
			return this;
		}

		/**
		 * Returns nothing, so it cannot be chained with the other setters.
		 */
		public void setApiKey(String apiKey) {
			this.apiKey = apiKey;
		}

		public SdkConfigBuilder setModuleKey(String moduleKey) {
			this.moduleKey = moduleKey;
			return this;
		}
	}
}
