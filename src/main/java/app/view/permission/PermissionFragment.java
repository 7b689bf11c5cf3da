/*
 * Base fragment that requests a fixed set of runtime permissions and reports the result through
 * two abstract callbacks. onAttach caches the context, the host activity and the array from
 * getPermissions, and onDetach clears them, so requestPermissionsIfNeeded must be called while the
 * fragment is attached. Below Android M, or when every permission is already held, it reports
 * granted at once. Otherwise it asks for the whole set, and onRequestPermissionsResult maps the
 * answer to granted or denied.
 */
package app.view.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public abstract class PermissionFragment extends Fragment {

	/**
	 * One request code shared by all subclasses; results carrying any other code are passed on to
	 * the Fragment superclass.
	 */
	private static int requestCode = 11111;
	protected String[] permissions;
	protected Context context;
	protected Activity activity;

	/**
	 *  Called when the given permissions
	 *  are all granted.
	 */
	protected abstract void onPermissionGranted();

	/**
	 *  Called when any of the permissions are denied.
	 */
	protected abstract void onPermissionDenied();

	/**
	 *  Retrieves the permissions from classes
	 *  that extend this base.
	 */
	public abstract String[] getPermissions();


	/**
	 * An empty result array counts as denied; Android returns one when the permission request is
	 * interrupted.
	 */
	private boolean allGranted(int[] grantResults) {
		if(grantResults.length == 0) return false;
		for(int i : grantResults) {
			if(i != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	/**
	 *  Checks the current granted permissions
	 *  and requests any that are not granted.
	 */
	public void requestPermissionsIfNeeded() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			onPermissionGranted();
		} else {
			// One missing permission triggers a request for the whole array, including permissions
			// already held.
			for (String p : permissions) {
				if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(permissions, requestCode);
					return;
				}
			}
			onPermissionGranted();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		this.activity = getActivity();
		this.permissions = getPermissions();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		context = null;
		activity = null;
		permissions = null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		if (requestCode == PermissionFragment.requestCode) {
			if (allGranted(grantResults)) {
				onPermissionGranted();
			} else {
				onPermissionDenied();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * True if the system suggests showing a rationale for at least one of the permissions.
	 */
	public boolean shouldShowRationale() {
		String[] permissions = getPermissions();
		for (String p : permissions) {
			if (shouldShowRequestPermissionRationale(p)) return true;
		};
		return false;
	}
}
