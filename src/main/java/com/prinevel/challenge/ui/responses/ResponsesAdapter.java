/*
 * Binds challenge responses to list rows. Each row shows the parent challenge's image, texts and
 * period dates, plus the response's status icon, created and updated dates, and its metric.
 * LoadMoreAdapter calls createNormalViewHolder and bindNormalViewHolder, and the first
 * createNormalViewHolder call caches the context and locale date format that binding needs.
 * Whether the metric shows depends on two boolean resources and the metric amount. For game
 * challenges with a zero amount, it also depends on the subtype in the challenge's response
 * settings. A row tap hands the response last bound to that row to the constructor's listener.
 */
package com.prinevel.challenge.ui.responses;

import it.thun.app.THUN.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.challenge.core.StellarChallenges.Model;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.uikit.widget.list.LoadMoreAdapter;

import app.resources.BoolRes;
import app.util.ImageLoader;
import app.util.TextFormatter;
import app.util.ViewUtils;

import java.text.DateFormat;
import java.util.List;

public class ResponsesAdapter extends LoadMoreAdapter<Model.Response, ResponsesAdapter.ResponseViewHolder> {
    /**
     * Status values matched exactly in bindNormalViewHolder; any other status gets the
     * not-approved icon.
     */
    public static final String STATUS_SUBMITTED = "submitted";
    public static final String STATUS_APPROVED = "approved";
    public static final String STATUS_RETURNED = "returned";

    /**
     * A game challenge with this subtype in its response settings and a zero metric has its metric
     * hidden.
     */
    private static final String SUBTYPE_HTML_GAME = "html_game";
    private static final String RESPONSE_TYPE_GAME = "game";

    /**
     * Both are filled from the first parent passed to createNormalViewHolder and reused for every
     * later row.
     */
    private Context mContext;
    private DateFormat mDateFormat;
    private OnResponseClickListener mOnItemClickListener;

    public interface OnResponseClickListener {
        void onItemClick(Model.Response item, View view);
    }

    /**
     * Holds the row views. response is reassigned on each bind, so the click listener reports the
     * item currently shown, not the one the holder was created for.
     */
    public class ResponseViewHolder extends RecyclerView.ViewHolder {
        public Model.Response response;
        public ImageView thumbImageView;
        public ImageView statusImageView;
        public TextView headingView;
        public TextView subHeadingView;
        public TextView bodyView;
        public TextView detailsView;
        public TextView responseTypeView;
        public TextView startPeriodView;
        public TextView endPeriodView;
        public TextView metricNameView;
        public TextView metricDisplayNameView;
        public TextView metricAmountView;
        public TextView createdAtView;
        public TextView updatedAtView;

        public ResponseViewHolder(View itemView) {
            super(itemView);

            thumbImageView = (ImageView) ViewUtils.findViewInView(itemView, R.id.thumb_image_view);
            // This lookup uses findViewById directly, while the others go through
            // ViewUtils.findViewInView.
            statusImageView = (ImageView) itemView.findViewById(R.id.status_image_view);
            headingView = (TextView) ViewUtils.findViewInView(itemView, R.id.heading_text_view);
            subHeadingView = (TextView) ViewUtils.findViewInView(itemView, R.id.sub_heading_text_view);
            bodyView = (TextView) ViewUtils.findViewInView(itemView, R.id.body_text_view);
            detailsView = (TextView) ViewUtils.findViewInView(itemView, R.id.details_text_view);
            responseTypeView = (TextView) ViewUtils.findViewInView(itemView, R.id.response_type_text_view);
            startPeriodView = (TextView) ViewUtils.findViewInView(itemView, R.id.start_period_text_view);
            endPeriodView = (TextView) ViewUtils.findViewInView(itemView, R.id.end_period_text_view);
            metricNameView = (TextView) ViewUtils.findViewInView(itemView, R.id.metric_name_text_view);
            metricDisplayNameView = (TextView) ViewUtils.findViewInView(itemView, R.id.metric_display_name_text_view);
            metricAmountView = (TextView) ViewUtils.findViewInView(itemView, R.id.metric_amount_text_view);
            createdAtView = (TextView) ViewUtils.findViewInView(itemView, R.id.created_at_text_view);
            updatedAtView = (TextView) ViewUtils.findViewInView(itemView, R.id.updated_at_text_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(response, v);
                }
            });
        }

    }

    public ResponsesAdapter(List<Model.Response> data, OnResponseClickListener onItemClickListener) {
        super(data);

        mOnItemClickListener = onItemClickListener;
    }

    @Override
    protected ResponseViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        // Caching here works because RecyclerView creates a holder before binding it, so mContext
        // and mDateFormat are set by the time bindNormalViewHolder formats dates.
        if (mContext == null) {
            mContext = parent.getContext();
            mDateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        }

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.stellar_list_item_responses, parent, false);
        return new ResponseViewHolder(view);
    }

    @Override
    protected void bindNormalViewHolder(ResponseViewHolder holder, int position) {
        Model.Response response = getItemAt(position);
        Model.Challenge challenge = response.getChallenge();

        holder.response = response;

        ImageLoader.ImageRequest request = ImageLoader.with(mContext);
        request.url(challenge.getThumbImageUrl());
        request.placeholder(R.drawable.placeholder_challenge_list_item);
        request.error(R.drawable.placeholder_challenge_list_item);

        request.execute();
        request.into(holder.thumbImageView);

        // The raw status string goes into the accessibility description, independent of which icon
        // the switch below picks.
        holder.statusImageView.setContentDescription(mContext.getString(R.string.response_status_description, response.getStatus()));

        switch (response.getStatus()) {
            case STATUS_SUBMITTED:
                holder.statusImageView.setImageResource(R.drawable.status_pending);
                break;
            case STATUS_APPROVED:
                holder.statusImageView.setImageResource(R.drawable.status_completed);
                break;
            case STATUS_RETURNED:
                holder.statusImageView.setImageResource(R.drawable.status_try_again);
                break;
            default:
                holder.statusImageView.setImageResource(R.drawable.status_not_approved);
        }

        // When a date is null its view is cleared, so it shows no text left from an earlier bind.
        if (response.getCreatedAt() != null) {
            ViewUtils.setSafeText(holder.createdAtView, mDateFormat.format(response.getCreatedAt()));
        } else {
            ViewUtils.setSafeText(holder.createdAtView, "");
        }

        if (response.getUpdatedAt() != null) {
            ViewUtils.setSafeText(holder.updatedAtView, mDateFormat.format(response.getUpdatedAt()));
        } else {
            ViewUtils.setSafeText(holder.updatedAtView, "");
        }

        // Read once and used both for the formatted text and for the zero checks in the visibility
        // rules below.
        double metricAmount = response.getMetricAmount();

        ViewUtils.setHtmlOrHide(holder.headingView, challenge.getHeading());
        ViewUtils.setHtmlOrHide(holder.subHeadingView, challenge.getSubheading());
        ViewUtils.setHtmlOrHide(holder.bodyView, challenge.getBody());
        ViewUtils.setHtmlOrHide(holder.detailsView, challenge.getDetails());

        ViewUtils.setSafeText(holder.responseTypeView, challenge.getResponseType());
        ViewUtils.setSafeText(holder.metricNameView, response.getMetricName());
        ViewUtils.setSafeText(holder.metricDisplayNameView, challenge.getMetricDisplayName());
        ViewUtils.setSafeText(holder.metricAmountView, TextFormatter.format(metricAmount));

        if (challenge.getStartPeriod() != null) {
            ViewUtils.setSafeText(holder.startPeriodView, mDateFormat.format(challenge.getStartPeriod()));
        } else {
            ViewUtils.setSafeText(holder.startPeriodView, "");
        }

        if (challenge.getEndPeriod() != null) {
            ViewUtils.setSafeText(holder.endPeriodView, mDateFormat.format(challenge.getEndPeriod()));
        } else {
            ViewUtils.setSafeText(holder.endPeriodView, "");
        }

        // With challenge_show_metrics off, both metric views are gone. With it on,
        // challenge_hide_zero_metrics hides them when the amount is not above 0. A game challenge
        // with an amount of exactly 0 then overrides that. For example, amount 0 with subtype
        // html_game hides both views, while amount 0 with any other subtype shows them even when
        // zero metrics are set to be hidden.
        if (mContext.getResources().getBoolean(BoolRes.challenge_show_metrics)) {
            if (mContext.getResources().getBoolean(BoolRes.challenge_hide_zero_metrics)) {
                holder.metricAmountView.setVisibility((metricAmount > 0) ? View.VISIBLE : View.GONE);
                holder.metricDisplayNameView.setVisibility((metricAmount > 0) ? View.VISIBLE : View.GONE);
            } else {
                holder.metricAmountView.setVisibility(View.VISIBLE);
                holder.metricDisplayNameView.setVisibility(View.VISIBLE);
            }

            // The response type is compared ignoring case, so GAME and Game match as well.
            if (challenge.getResponseType().equalsIgnoreCase(RESPONSE_TYPE_GAME)
                    && metricAmount == 0) {

                // The response settings JSON is deserialized as a SocialMediaResponseSetting only
                // to read its subtype. Because the comparison starts from the constant, a null
                // subtype counts as not html_game and the metric stays visible.
                boolean hidingMetrics = SUBTYPE_HTML_GAME.equals(StellarModule.Controller.deserialize(
                        challenge.getResponseSettingJson(),
                        Model.SocialMediaResponseSetting.class).getSubtype());

                holder.metricAmountView.setVisibility(hidingMetrics ? View.GONE : View.VISIBLE);
                holder.metricDisplayNameView.setVisibility(hidingMetrics ? View.GONE : View.VISIBLE);
            }
        } else {
            holder.metricAmountView.setVisibility(View.GONE);
            holder.metricDisplayNameView.setVisibility(View.GONE);
        }

    }
}
