/*
 * Requests the GET_ACCOUNTS permission through PermissionFragment and reports the outcome to a
 * host that implements AccountPermissionCallback.
 */
package app.view.permission;

import android.Manifest;
import android.content.Context;

import it.thun.app.THUN.R;

public class AccountPermissionFragment extends PermissionFragment {
	
	public interface AccountPermissionCallback {
		void onAccountPermissionDenied();
		void onAccountPermissionGranted();
	}

	private AccountPermissionCallback callback;

	/**
	 * Runs after super.onAttach has set activity. The host activity is checked first, then the
	 * parent fragment; if neither implements the callback, attaching fails with
	 * IllegalArgumentException.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (activity instanceof AccountPermissionCallback) {
			callback = (AccountPermissionCallback)context;
		} else if (getParentFragment() instanceof AccountPermissionCallback) {
			callback = (AccountPermissionCallback)getParentFragment();
		} else {
			throw new IllegalArgumentException("Activity or Fragment must extend AccountPermissionCallback");
		}
	}

	@Override
	protected void onPermissionDenied() {
		callback.onAccountPermissionDenied();
	}

	@Override
	protected void onPermissionGranted() {
		callback.onAccountPermissionGranted();
	}

	/**
	 * Rationale text for callers; PermissionFragment itself never calls it.
	 */
	public String getRationale() {
		return this.getString(R.string.permission_get_account_rationale);
	}

	@Override
	public String[] getPermissions() {
		return new String[]{Manifest.permission.GET_ACCOUNTS};
	}
}
