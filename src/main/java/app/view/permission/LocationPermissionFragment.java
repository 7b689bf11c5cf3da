/*
 * Requests the fine location permission through PermissionFragment and forwards the granted or
 * denied result to a host that implements LocationPermissionCallback.
 */
package app.view.permission;

import android.Manifest;
import android.content.Context;

import it.thun.app.THUN.R;

public class LocationPermissionFragment extends PermissionFragment {
	
	public static String TAG = "LocationPermissionHelper";

	public interface LocationPermissionCallback {
		void onLocationPermissionDenied();
		void onLocationPermissionGranted();
	}

	private LocationPermissionCallback callback;

	/**
	 * Runs after super.onAttach has set activity. The host activity is checked first, then the
	 * parent fragment; if neither implements the callback, attaching fails with
	 * IllegalArgumentException.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (activity instanceof LocationPermissionCallback) {
			callback = (LocationPermissionCallback)context;
		} else if (getParentFragment() instanceof LocationPermissionCallback) {
			callback = (LocationPermissionCallback)getParentFragment();
		} else {
			throw new IllegalArgumentException("Activity of Fragment must extend LocationPermissionCallback");
		}
	}

	@Override
	protected void onPermissionDenied() {
		callback.onLocationPermissionDenied();
	}

	@Override
	protected void onPermissionGranted() {
		callback.onLocationPermissionGranted();
	}

	public String getRationale() {
		return this.getString(R.string.permission_location_rationale);
	}

	@Override
	public String[] getPermissions() {
		// Only fine location is requested, so the granted callback never depends on coarse
		// location.
		return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
	}
}
