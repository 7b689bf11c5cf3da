/*
 * Screen where the user enters a referral code. Submit is enabled only for a non-blank code, and
 * tapping it passes the code to ReferralCodePresenter while a progress dialog that cannot be
 * cancelled is shown. The presenter answers through the ReferralCodeView methods: on acceptance
 * the fragment hides the progress and notifies the host's ChallengeCompletedListener; on error it
 * hides the progress and shows a confirm dialog with the message. The progress dialog is dismissed
 * and dropped when the view is destroyed.
 */
package com.prinevel.thun.challenge.referral;

import it.thun.app.THUN.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import app.mvp.base.MvpFragment;

import com.prinevel.thun.challenge.ChallengeCompletedListener;
import com.prinevel.uikit.widget.dialog.ConfirmDialogFragment;


public class ReferralCodeFragment extends MvpFragment<ReferralCodeView, ReferralCodePresenter> implements ReferralCodeView {

  private ProgressDialog progressDialog;
  private Button submitButton;
  private ChallengeCompletedListener listener;
  private EditText codeEditText;

  @Override protected int getContentLayoutId() {
    return R.layout.content_earn_submit_code;
  }

  private void showProgress(boolean show) {
    // The dialog is built lazily on first use, and later calls show or dismiss that same instance.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(getContext());
      progressDialog.setMessage(getString(R.string.challenge_response_progress_message));
      progressDialog.setCancelable(false);
    }
    if (show) {
      progressDialog.show();
    } else {
      progressDialog.dismiss();
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ChallengeCompletedListener) {
      listener = (ChallengeCompletedListener) context;
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    codeEditText = view.findViewById(R.id.referral_code_edit_text);
    codeEditText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

      }

      @Override public void onTextChanged(CharSequence s, int i, int i2, int i3) {

      }

      @Override public void afterTextChanged(Editable editable) {
        // Only allow submitting a non-blank code
        boolean enabled = !TextUtils.isEmpty(editable.toString()) && !editable.toString().trim().isEmpty();
        submitButton.setEnabled(enabled);
      }
    });
    submitButton = view.findViewById(R.id.submit_code_button);
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The text is read at click time, not copied from the watcher.
        submitCode(codeEditText.getText().toString());
      }
    });
  }

  private void submitCode(String code) {
    showProgress(true);
    getPresenter().submitReferralCode(code);
  }

  @Override public void showReferralError(String errorMessage) {
    showProgress(false);
    DialogFragment dialog = ConfirmDialogFragment.newInstanceWithStringMessage(R.string.referral_dialog_title, errorMessage, R.string.ok);
    dialog.setCancelable(false);
    // The dialog is added to the activity's fragment manager, so it outlives this fragment's view.
    final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
    transaction.add(dialog, "");
    // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
    // state, where commit would throw.
    transaction.commitAllowingStateLoss();
  }

  @Override public void onReferralAccepted() {
    showProgress(false);
    if (listener != null) {
      listener.onChallengeCompleted();
    }
  }

  @Override public void onDestroyView() {
    // Dismissed and set to null so that a later showProgress builds a fresh dialog instead of
    // reusing one tied to the destroyed view.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    super.onDestroyView();
  }

  @Override protected ReferralCodePresenter createPresenter() {
    return new ReferralCodePresenter();
  }
}
