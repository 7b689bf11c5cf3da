/*
 * Swaps in ARChallengeResponsesAdapter for the inherited challenge-response list. It passes the
 * current context, the response items and the inherited item click listener to that adapter.
 */
package com.prinevel.thun.vouchers.ar;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.responses.ResponsesAdapter;
import com.prinevel.thun.earnPoints.responses.ChallengeResponsesFragment;

import java.util.List;

public class ARChallengeResponseFragment extends ChallengeResponsesFragment {

    @Override
    protected ResponsesAdapter getResponsesAdapter(List<StellarChallenges.Model.Response> items) {
        return new ARChallengeResponsesAdapter(getContext(), items, mOnItemClickListener);
    }
}
