/*
 * Specialises the profile update challenge fragment. It supplies the app's attribute adapter, and
 * when a submit or retry result arrives it closes the progress dialog, tells the host activity the
 * challenge is complete and broadcasts "action_update_profile_challenge" locally. Both result
 * callbacks take the same path, whatever isSuccess says. The listener is the host activity,
 * captured in onAttach when it implements ChallengeCompletedListener.
 */
package com.prinevel.thun.challenge.attribute;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.profile.UpdateChallengeFragment;
import com.prinevel.thun.challenge.ChallengeCompletedListener;
import com.prinevel.thun.util.UiUtils;


import java.util.List;

public class ProfileChallengeFragment extends UpdateChallengeFragment {

  private ChallengeCompletedListener listener;

  /**
   * isSuccess and the response are not inspected; success and failure finish the same way.
   */
  @Override public void showChallengeResult(boolean isSuccess, StellarChallenges.Model.ChallengeResponse response) {
    notifyUpdateComplete();
  }

  private void notifyUpdateComplete() {
    UiUtils.runDelayed(new Runnable() {
      @Override public void run() {
        // The dialog is dismissed only if it exists and is still visible.
        if (responseProgressDialog != null && responseProgressDialog.isShowing()) {
          responseProgressDialog.dismiss();
        }
        listener.onChallengeCompleted();
        final Intent intent = new Intent("action_update_profile_challenge");
        final Context context = getContext();
        // getContext() is null once the fragment has detached, and then the broadcast is skipped.
        if (context != null) {
          LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
      }
    });
  }

  @Override protected com.prinevel.challenge.ui.profile.ProfileAttributeAdapter createProfileAdapter(List<StellarChallenges.Model.ProfileAttribute> data) {
    // The fragment itself receives attribute changes, and the label-as-hint choice comes from a
    // boolean resource.
    return new ProfileAttributeAdapter(getActivity(), data, this, getResources().getBoolean(R.bool.challenge_profile_use_label_as_hint));
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ChallengeCompletedListener) {
      listener = (ChallengeCompletedListener) context;
    }
  }

  @Override public void showRetryResult(boolean isSuccess,
      StellarChallenges.Model.RetryChallengeResponse response) {
    notifyUpdateComplete();
  }
}
