/*
 * Adapts the challenge-response list adapter for the AR list. Rows use their own layout and show
 * the creation date with the full Italian month name. When the challenge has a subheading, the row
 * shows it together with the prize text view.
 */
package com.prinevel.thun.vouchers.ar;

import it.thun.app.THUN.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.responses.ResponsesAdapter;
import com.prinevel.thun.earnPoints.responses.ChallengeResponsesAdapter;

import app.util.ViewUtils;


import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ARChallengeResponsesAdapter extends ChallengeResponsesAdapter {

    private static final String LONG_DATE_FORMAT = "dd MMMM yyyy";

    public ARChallengeResponsesAdapter(Context context, List<StellarChallenges.Model.Response> items, ResponsesAdapter.OnResponseClickListener listener) {
        super(context, items, listener);
    }

    @Override
    protected void bindNormalViewHolder(ResponsesAdapter.ResponseViewHolder holder, int position) {
        // The parent binds first, so the date and subheading set below overwrite what it put into
        // those same views.
        super.bindNormalViewHolder(holder, position);

        StellarChallenges.Model.Response response = getItemAt(position);

        if (response.getCreatedAt() != null) {
            // With the Italian locale, dd MMMM yyyy writes the month as its full Italian name, not
            // a number, whatever the device language is.
            ViewUtils.setSafeText(holder.createdAtView, new SimpleDateFormat(LONG_DATE_FORMAT, Locale.ITALIAN).format(response.getCreatedAt()));
        }

        if (!TextUtils.isEmpty(response.getChallenge().getSubheading())) {
            // Views are only made visible here, never hidden, so rows without a subheading keep
            // whatever visibility the parent binding or the layout gave them.
            ViewUtils.setHtmlOrHide(holder.metricAmountView, response.getChallenge().getSubheading());
            holder.metricAmountView.setVisibility(View.VISIBLE);
            ((ChallengeResponsesAdapter.ChallengeResponseViewHolder) holder).getPrizeTextView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutAdapter() {
        return R.layout.stellar_list_ar_responses;
    }
}
