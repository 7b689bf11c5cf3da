/*
 * Binds available rewards to recycler rows, filling the thumbnail, heading, texts, validity period
 * and points of each reward. The Context is captured when the first row is inflated, and binding
 * then reuses it for image loading, date formatting and a resource flag. The zero-points check
 * runs last and can override the earlier show-or-hide choices for the amount, the metric display
 * name and the subheading view. A row click reports the bound reward, the row view and its layout
 * position.
 */
package com.prinevel.rewards.ui.rewards;

import it.thun.app.THUN.R;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.uikit.widget.list.LoadMoreAdapter;

import app.util.DateHelper;
import app.util.ImageLoader;
import app.util.TextFormatter;
import app.util.ViewUtils;

import java.util.List;

public class RewardsAdapter extends LoadMoreAdapter<StellarRewards.Model.Reward, RewardsAdapter.RewardViewHolder> {
    protected Context context;
    protected OnRewardClickListener listener;

    @Override
    protected void bindNormalViewHolder(RewardViewHolder holder, int position) {
        // The holder keeps the reward, so the click handler reports what this row shows at that
        // moment.
        StellarRewards.Model.Reward reward = getItemAt(position);
        holder.reward = reward;

        ImageLoader.ImageRequest imageRequest = ImageLoader.with(context);
        imageRequest.load(reward.getThumbImageUrl());
        imageRequest.applyDefaults();
        imageRequest.into(holder.thumbImage);

        ViewUtils.setHtmlText(holder.heading, reward.getHeading());

        String bodyStr = reward.getBody();
        // The body goes through ViewUtils.setHtmlOrHide instead of the explicit empty checks used
        // for the other fields.
        ViewUtils.setHtmlOrHide(holder.body, bodyStr);

        // Only a non-null end date shows the period; when hidden, the text is cleared too, so a
        // recycled row drops the old text.
        if (reward.getEndDate() != null) {
            holder.effectivity.setVisibility(View.VISIBLE);
            String validityPeriod = DateHelper.formatValidityPeriod(context, reward.getStartDate(), reward.getEndDate());
            holder.effectivity.setText(validityPeriod);

        } else {
            holder.effectivity.setVisibility(View.GONE);
            holder.effectivity.setText("");
        }

        // The getters must return non-null strings, since isEmpty is called on them directly; an
        // empty value hides its view.
        if (reward.getSubheading().isEmpty()) {
            holder.subHeading.setVisibility(View.GONE);

        } else {
            holder.subHeading.setVisibility(View.VISIBLE);
            ViewUtils.setHtmlText(holder.subHeading, reward.getSubheading());
        }

        if (reward.getDetails().isEmpty()) {
            holder.details.setVisibility(View.GONE);

        } else {
            holder.details.setVisibility(View.VISIBLE);
            ViewUtils.setHtmlText(holder.details, reward.getDetails());
        }

        if (reward.getMetricName().isEmpty()) {
            holder.metricName.setVisibility(View.GONE);

        } else {
            holder.metricName.setVisibility(View.VISIBLE);
            ViewUtils.setSafeText(holder.metricName, reward.getMetricName());
        }

        if (reward.getMetricDisplayName().isEmpty()) {
            holder.metricDisplayName.setVisibility(View.GONE);

        } else {
            holder.metricDisplayName.setVisibility(View.VISIBLE);
            ViewUtils.setSafeText(holder.metricDisplayName, reward.getMetricDisplayName());
        }

        // The amount text is always set, even when the next check hides the view.
        ViewUtils.setSafeText(holder.metricAmount, formatAmount(reward));

        // Zero-point rewards hide their amount unless configured to show it
        if (reward.getMetric_amount() == 0.0 &&
                !context.getResources().getBoolean(R.bool.show_points_when_zero)) {
            // For example, an amount of 0.0 with show_points_when_zero false hides these three
            // views even if the metric display name was shown above, while an amount of 5.0 makes
            // them visible even when the display name is empty.
            holder.metricAmount.setVisibility(View.GONE);
            holder.metricDisplayName.setVisibility(View.GONE);
            holder.subheading.setVisibility(View.GONE);

        } else {
            holder.metricAmount.setVisibility(View.VISIBLE);
            holder.metricDisplayName.setVisibility(View.VISIBLE);
            holder.subheading.setVisibility(View.VISIBLE);
        }
    }

    public interface OnRewardClickListener {
        void onRewardClicked(StellarRewards.Model.Reward reward, View itemView, int position);
    }

    public RewardsAdapter(List<StellarRewards.Model.Reward> rewards, OnRewardClickListener listener) {
        super(rewards);
        this.listener = listener;
    }

    @Override
    protected RewardViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        // The DateFormat calls run only here, together with the one-time capture of the Context.
        if (context == null) {
            context = parent.getContext();
            DateFormat.getDateFormat(context);
            DateFormat.getTimeFormat(context);
        }

        View v = LayoutInflater.from(context).inflate(R.layout.stellar_list_item_rewards, parent, false);
        return new RewardViewHolder(v);
    }

    /**
     * Takes the whole reward, so a subclass can format from fields other than the amount.
     */
    public String formatAmount(StellarRewards.Model.Reward reward) {
        return TextFormatter.formatNumber(reward.getMetric_amount());
    }

    /**
     * subheading is found through subheading_text_view and is a separate view from subHeading,
     * which comes from sub_heading_text_view; binding handles the two separately.
     */
    public class RewardViewHolder extends RecyclerView.ViewHolder {
        public StellarRewards.Model.Reward reward;
        public ImageView thumbImage;
        public TextView heading;
        public TextView body;
        public TextView effectivity;
        public TextView subHeading;
        public TextView details;
        public TextView metricName;
        public TextView metricDisplayName;
        public TextView metricAmount;
        public TextView subheading;

        public RewardViewHolder(View v) {
            super(v);
            thumbImage = (ImageView) v.findViewById(R.id.thumb_image_view);
            heading = (TextView) v.findViewById(R.id.heading_text_view);
            body = (TextView) v.findViewById(R.id.body_text_view);
            effectivity = (TextView) v.findViewById(R.id.effectivity_text_view);
            subHeading = (TextView) v.findViewById(R.id.sub_heading_text_view);
            details = (TextView) ViewUtils.findViewInView(v, R.id.details_text_view);
            metricName = (TextView) ViewUtils.findViewInView(v, R.id.metric_name_text_view);
            metricDisplayName = (TextView) ViewUtils.findViewInView(v, R.id.metric_display_name_text_view);
            metricAmount = (TextView) ViewUtils.findViewInView(v, R.id.metric_amount_text_view);
            TextView startDate = (TextView) ViewUtils.findViewInView(v, R.id.start_period_text_view);
            TextView endDate = (TextView) ViewUtils.findViewInView(v, R.id.end_period_text_view);
            subheading = (TextView) ViewUtils.findViewInView(v, R.id.subheading_text_view);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition returns the position as currently laid out, which can
                    // differ from the bound position while adapter updates are pending.
                    listener.onRewardClicked(reward, v, getLayoutPosition());
                }
            });
        }
    }
}
