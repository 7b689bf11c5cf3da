/*
 * Binds a paged list of awards to recycler rows, and each row shows the reward attached to its
 * award. The load-more base class owns the item list and calls createNormalViewHolder and
 * bindNormalViewHolder. The first inflation captures the Context, which image loading and date
 * formatting then reuse. Each bind stores the award in its holder, so a row click can report the
 * award ID, the reward ID and the award status to the listener given at construction.
 */
package com.prinevel.rewards.ui.awards;

import it.thun.app.THUN.R;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.rewards.core.StellarAwards;
import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.uikit.widget.list.LoadMoreAdapter;

import app.util.DateHelper;
import app.util.ImageLoader;
import app.util.TextFormatter;
import app.util.ViewUtils;

import java.util.List;

public class AwardsAdapter extends LoadMoreAdapter<StellarAwards.Model.Award, AwardsAdapter.AwardViewHolder> {
    /**
     * Taken from the first parent passed to createNormalViewHolder and null until then, so binding
     * relies on at least one row having been created.
     */
    protected Context context;
    /**
     * Receives row clicks, but only for awards whose object is a reward.
     */
    protected OnAwardClickListener listener;

    public interface OnAwardClickListener {
        /**
         * The status string is passed through from the award unchanged.
         */
        void onAwardClicked(int awardID, int rewardID, String status);
    }

    public AwardsAdapter(List<StellarAwards.Model.Award> awards, OnAwardClickListener listener) {
        super(awards);
        this.listener = listener;
    }

    @Override
    protected AwardsAdapter.AwardViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        // The Context is captured once; later parents are assumed to share it.
        if (context == null) {
            context = parent.getContext();
            DateFormat.getDateFormat(context);
        }

        View v = LayoutInflater.from(context).inflate(R.layout.stellar_list_item_rewards, parent, false);
        return new AwardViewHolder(v);
    }

    @Override
    protected void bindNormalViewHolder(AwardsAdapter.AwardViewHolder holder, int position) {
        // An award without a reward object gets its views cleared instead of bound.
        StellarRewards.Model.Reward reward = (StellarRewards.Model.Reward) getItemAt(position).getObject();

        // Holders are recycled across positions, so the award is stored on every bind; the click
        // handler then reads the award this row shows now.
        holder.award = getItemAt(position);

        if (reward != null) {
            ImageLoader.ImageRequest imageRequest = ImageLoader.with(context);
            // The source URL and defaults are set before into attaches the request to the row's
            // thumbnail.
            imageRequest.load(reward.getThumbImageUrl());
            imageRequest.applyDefaults();
            imageRequest.into(holder.thumbImage);

            ViewUtils.setHtmlText(holder.heading, reward.getHeading());

            String bodyStr = reward.getBody();

            // getBody must not return null, since isEmpty is called on it directly; an empty body
            // hides the view.
            if (bodyStr.isEmpty()) {
                holder.body.setVisibility(View.GONE);

            } else {
                holder.body.setVisibility(View.VISIBLE);
                ViewUtils.setHtmlText(holder.body, bodyStr);
            }

            // Only the end date decides whether the validity row shows; the start date goes to the
            // helper as it is.
            if (reward.getEndDate() != null) {
                holder.effectivity.setVisibility(View.VISIBLE);
                String validityPeriod = DateHelper.formatValidityPeriod(context, reward.getStartDate(), reward.getEndDate());
                holder.effectivity.setText(validityPeriod);

            } else {
                holder.effectivity.setVisibility(View.GONE);
                // The text is cleared as well as hidden, so a recycled row keeps no earlier
                // period.
                holder.effectivity.setText("");
            }


            // Every optional text field sets its visibility in both branches, because the holder
            // may still carry the state of an award bound before.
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
                // Metric names go through plain safe text rather than the HTML setter used for the
                // descriptive fields.
                ViewUtils.setSafeText(holder.metricName, reward.getMetricName());
            }


            if (reward.getMetricDisplayName().isEmpty()) {
                holder.metricDisplayName.setVisibility(View.GONE);

            } else {
                holder.metricDisplayName.setVisibility(View.VISIBLE);
                ViewUtils.setSafeText(holder.metricDisplayName, reward.getMetricDisplayName());
            }

            // The amount is always set; for example, a metric amount of 250.0 passes through
            // formatAmount to TextFormatter.formatNumber.
            ViewUtils.setSafeText(holder.metricAmount, formatAmount(reward.getMetric_amount()));
        } else {
            // Only the image, heading text and amount text are cleared; the other views are
            // hidden, and the visibility of heading, thumbnail and amount is left as it was.
            holder.thumbImage.setImageDrawable(null);
            holder.heading.setText("");
            holder.body.setVisibility(View.GONE);
            holder.effectivity.setVisibility(View.GONE);
            holder.subHeading.setVisibility(View.GONE);
            holder.details.setVisibility(View.GONE);
            holder.metricName.setVisibility(View.GONE);
            holder.metricDisplayName.setVisibility(View.GONE);
            holder.metricAmount.setText("");
        }
    }

    /**
     * Public and non-final, so a subclass can replace the number format used in every row.
     */
    public String formatAmount(double amount) {
        return TextFormatter.formatNumber(amount);
    }

    /**
     * View references are looked up once per inflated row of stellar_list_item_rewards; the last
     * four come through ViewUtils.findViewInView instead of findViewById.
     */
    protected class AwardViewHolder extends RecyclerView.ViewHolder {
        public StellarAwards.Model.Award award;
        public ImageView thumbImage;
        public TextView heading;
        public TextView body;
        public TextView effectivity;
        public TextView subHeading;
        public TextView details;
        public TextView metricName;
        public TextView metricDisplayName;
        public TextView metricAmount;

        public AwardViewHolder(View v) {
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

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // award is assigned in bindNormalViewHolder, so the click reads the award of
                    // the most recent bind.
                    int awardID = award.getId();
                    String status = award.getStatus();

                    StellarRewards.Model.Reward reward = (StellarRewards.Model.Reward) award.getObject();
                    // Clicks on awards without a reward fire no event.
                    if (reward != null) {
                        int rewardID = reward.getId();
                        listener.onAwardClicked(awardID, rewardID, status);
                    }
                }
            });
        }
    }
}
