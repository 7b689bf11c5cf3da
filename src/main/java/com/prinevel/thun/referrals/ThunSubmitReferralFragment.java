/*
 * Fragment that shows the referral challenge's points and text, lets the user skip through the
 * back action, and after a successful submit restarts HomeActivity as a fresh task. When no
 * challenge exists, it tells the hosting activity through ReferralFlowListener, if the activity
 * implements it.
 */
package com.prinevel.thun.referrals;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.referral.ui.SubmitReferralPresenter;
import com.prinevel.referral.ui.SubmitReferralFragment;
import com.prinevel.thun.customViews.PointsView;
import com.prinevel.thun.home.HomeActivity;

import app.common.core.util.AlertUtils;
import app.util.ViewUtils;


public class ThunSubmitReferralFragment extends SubmitReferralFragment implements ReferralSubmitView {

    private ReferralFlowListener listener;

    @Override
    public void showChallengeNotFound() {

        // Without a listening host this does nothing, and the screen stays as it is.
        if (listener != null)
            listener.onReferralFlowFinished();
    }

    @Override
    protected SubmitReferralPresenter createPresenter() {
        // Activity context handed to the presenter that drives showChallenge and
        // showChallengeNotFound.
        return new ReferralSubmitPresenter(getActivity());
    }

    @Override
    public void showChallenge(StellarChallenges.Model.Challenge challenge) {

        // The challenge arrives asynchronously, so the fragment may already be detached or have no
        // view; in that case the update is dropped.
        if (isAdded() && getView() != null) {

            PointsView points = (PointsView) getView().findViewById(R.id.points_layout);
            points.bindPoints(getContext(), challenge.getMetricAmount(), new int[]{getResources().getColor(R.color.thunRedDark), getResources().getColor(R.color.thunRedLight)});
            // View.setElevation takes pixels, so 16 is not scaled for screen density.
            points.setElevation(16);

            TextView referralLabel = (TextView) getView().findViewById(R.id.referral_label);
            TextView referralMessage = (TextView) getView().findViewById(R.id.referral_message);

            ViewUtils.setHtmlOrHide(referralLabel, challenge.getHeading());
            ViewUtils.setHtmlOrHide(referralMessage, challenge.getSubheading());

        }
    }

    @Override
    public void showSubmitSuccess() {

        AlertUtils.showDialog(getActivity(), getString(R.string.referral_dialog_title), getString(R.string.referral_dialog_message_submitted)
                , getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // NEW_TASK together with CLEAR_TASK removes the current activities, so
                        // HomeActivity starts as the only one; the intent_login extra is set to
                        // true.
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("intent_login", true);
                        startActivity(intent);
                    }
                }, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // listener stays unset if the host does not implement the interface.
        if (context instanceof ReferralFlowListener)
            listener = (ReferralFlowListener) context;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.referral_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against clicks that arrive after the fragment is detached, when
                // getActivity() returns null.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
    }

    public interface ReferralFlowListener {
        void onReferralFlowFinished();
    }
}
