/*
 * Plugs the challenge responses adapter into the shared responses list fragment, with a click
 * listener that ignores taps and no item decoration between rows.
 */
package com.prinevel.thun.earnPoints.responses;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.responses.ResponsesAdapter;
import com.prinevel.challenge.ui.responses.ResponsesFragment;

import java.util.List;

public class ChallengeResponsesFragment extends ResponsesFragment {
	
    /**
     * The onItemClick body is empty, so tapping a response row does nothing.
     */
    protected ResponsesAdapter.OnResponseClickListener mOnItemClickListener = new ResponsesAdapter.OnResponseClickListener() {
		@Override
		public void onItemClick(StellarChallenges.Model.Response response, View view) {
		}
    };

	@Override
	protected ResponsesAdapter getResponsesAdapter(List<StellarChallenges.Model.Response> values) {
		// getContext() is read when the base asks for the adapter, so the fragment must be
		// attached by then.
		return new ChallengeResponsesAdapter(getContext(), values, mOnItemClickListener);
	}

	@Override
	protected RecyclerView.ItemDecoration getRecyclerViewItemDecoration() {
		return null;
	}
}
