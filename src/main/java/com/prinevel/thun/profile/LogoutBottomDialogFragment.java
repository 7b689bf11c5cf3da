/*
 * Shows a bottom sheet with two buttons: logout asks the application, which must implement
 * AppRestarter, to restart with an onboarding action, and cancel only dismisses the sheet.
 */
package com.prinevel.thun.profile;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sdk.platform.core.app.AppRestarter;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;


public class LogoutBottomDialogFragment extends BottomSheetDialogFragment {

    private void logout() {
        // The action is the package name plus ".ONBOARDING", so a package a.b gives
        // "a.b.ONBOARDING". The cast throws ClassCastException if the Application does not
        // implement AppRestarter.
        String action = String.format("%s.%s", getContext().getPackageName(), "ONBOARDING");
        ((AppRestarter) getActivity().getApplication()).restart(action);
    }

    public static LogoutBottomDialogFragment newInstance() {
        return new LogoutBottomDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_logout_bottom_sheet, container, false);

        view.findViewById(R.id.bs_logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        view.findViewById(R.id.bs_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
