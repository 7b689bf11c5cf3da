/*
 * Extends the shared responses list adapter so each completed-challenge row shows a points label
 * after the amount, a long Italian-locale date and a prize text view. The label is built once in
 * the constructor and appended on every bind, but only when the base bind left the amount view
 * visible. The prize view then copies that same visibility. Rows are inflated from this module's
 * layout into a holder subclass, which the bind step casts back to.
 */
package com.prinevel.thun.earnPoints.responses;

import it.thun.app.THUN.R;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.responses.ResponsesAdapter;

import app.util.ViewUtils;


import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ChallengeResponsesAdapter extends ResponsesAdapter {
    /**
     * Pattern for the created-at date: two-digit day, full month name, four-digit year.
     */
    private static final String LONG_DATE_FORMAT = "dd MMMM yyyy";

    /**
     * Built once in init and reused for every row; the same spannable is appended to each bound
     * amount view.
     */
    private SpannableString mSpannablePointsLabel;

    private Context mContext;

    /**
     * The context must be set before init runs, because init reads string and dimension resources
     * from it.
     */
    public ChallengeResponsesAdapter(Context context, List<StellarChallenges.Model.Response> values, OnResponseClickListener listener) {
        super(values, listener);
        mContext = context;
        init();
    }

    private void init() {
    	//string for points label
        String label = mContext.getResources().getString(R.string.earn_points_label);
        // The size span runs from index 0 to the label's length, so every character is drawn at
        // the dimension size.
        mSpannablePointsLabel = new SpannableString(label);
        //make string smaller
        mSpannablePointsLabel.setSpan(
                new AbsoluteSizeSpan(mContext.getResources()
                        .getDimensionPixelSize(R.dimen.earn_points_label_text_size)),
                0, label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    @Override
    protected void bindNormalViewHolder(ResponsesAdapter.ResponseViewHolder viewHolder, int position) {
        super.bindNormalViewHolder(viewHolder, position);

        // This relies on the base bind having already set the amount text and its visibility.
        // Appending only to a visible view keeps hidden rows from gaining a label, and the prize
        // view below mirrors this visibility.
        if (viewHolder.metricAmountView.getVisibility() == View.VISIBLE) {
        	viewHolder.metricAmountView.append(" ");
        	viewHolder.metricAmountView.append(mSpannablePointsLabel);
        }

        StellarChallenges.Model.Response item = getItemAt(position);
        // When a response has no creation date, the date view keeps whatever the base bind put
        // there.
        if (item.getCreatedAt() != null) {
        	// A new formatter is built on each bind; Locale.ITALIAN fixes the month names
        	// regardless of the device language.
        	String timeStamp = new SimpleDateFormat(LONG_DATE_FORMAT, Locale.ITALIAN).format(item.getCreatedAt());
            ViewUtils.setSafeText(viewHolder.createdAtView, timeStamp);
        }
        
        ((ChallengeResponseViewHolder)viewHolder).prizeTextView.setVisibility(viewHolder.metricAmountView.getVisibility());
    }

    @Override
    protected ResponsesAdapter.ResponseViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        // The holder built by the base call is discarded, and a fresh view is inflated so the
        // returned holder is a ChallengeResponseViewHolder, which bindNormalViewHolder casts to.
        super.createNormalViewHolder(parent, viewType);

        View view = LayoutInflater.from(mContext).inflate(getLayoutAdapter(), parent, false);
        return new ChallengeResponseViewHolder(view);
    }

    /**
     * A subclass may return another layout, but it must contain a view with id prize_text_view for
     * the holder below.
     */
    protected int getLayoutAdapter() {
        return R.layout.stellar_list_item_responses;
    }

    /**
     * Adds the prize text view to the base row holder; its visibility is set in
     * bindNormalViewHolder.
     */
    public class ChallengeResponseViewHolder extends ResponsesAdapter.ResponseViewHolder {
        TextView prizeTextView;

        public ChallengeResponseViewHolder(View view) {
            super(view);
            prizeTextView = view.findViewById(R.id.prize_text_view);
        }
        
        public TextView getPrizeTextView() {
        	return prizeTextView;
        }
    }
}
