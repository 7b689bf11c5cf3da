/*
 * Requests external storage write and camera permissions through PermissionFragment and reports
 * the outcome to a host that implements CameraStorageCallback.
 */
package app.view.permission;

import android.Manifest;
import android.content.Context;

import it.thun.app.THUN.R;

public class CameraStoragePermissionFragment extends PermissionFragment {
	
	public interface CameraStorageCallback {
		void onCameraStorageDenied();
		void onCameraStorageGranted();
	}

	private CameraStorageCallback callback;

	/**
	 * Runs after super.onAttach has set activity. The host activity is checked first, then the
	 * parent fragment; attaching fails with IllegalArgumentException if neither implements the
	 * callback.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (activity instanceof CameraStorageCallback) {
			callback = (CameraStorageCallback)context;
		} else if (getParentFragment() instanceof CameraStorageCallback) {
			callback = (CameraStorageCallback)getParentFragment();
		} else {
			throw new IllegalArgumentException("Activity or Fragment must extend CameraStorageCallback");
		}
	}

	@Override
	protected void onPermissionDenied() {
		callback.onCameraStorageDenied();
	}

	@Override
	protected void onPermissionGranted() {
		callback.onCameraStorageGranted();
	}

	public String getRationale() {
		return this.getString(R.string.permission_camera_storage_rationale);
	}

	/**
	 * Both permissions go into one request; PermissionFragment reports granted only if every
	 * result comes back granted.
	 */
	@Override
	public String[] getPermissions() {
		return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
	}
}
