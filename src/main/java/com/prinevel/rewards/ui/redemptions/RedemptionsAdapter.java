/*
 * Renders each reward redemption as a list row with a thumbnail, a status icon picked from the
 * status string, an HTML heading and an optional body, details and subheading. Each row also shows
 * a metric amount, a validity period and a creation date. LoadMoreAdapter holds the data set and
 * calls createNormalViewHolder and bindNormalViewHolder for item rows. The holder keeps the bound
 * redemption, so a tap on the row reports it, with the tapped view and position, to the
 * RedemptionClickListener given at construction.
 */
package com.prinevel.rewards.ui.redemptions;

import it.thun.app.THUN.R;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.uikit.widget.list.LoadMoreAdapter;

import it.thun.app.THUN.R.drawable;
import it.thun.app.THUN.R.id;
import it.thun.app.THUN.R.layout;
import it.thun.app.THUN.R.string;
import app.util.DateHelper;
import app.util.ImageLoader;
import app.util.TextFormatter;
import app.util.ViewUtils;

import java.util.List;

/**
 * Adapter for the list of reward redemptions.
 */
public class RedemptionsAdapter extends LoadMoreAdapter<StellarRewards.Model.Redemption, RedemptionsAdapter.RedemptionViewHolder> {

    /**
     * Taken from the first parent seen in createNormalViewHolder and reused for inflation, image
     * loading and string lookups, so binding relies on a holder having been created first.
     */
    protected Context context;
    protected RedemptionClickListener listener;

    /**
     * Row layout, fixed to stellar_list_item_redemptions by the constructor.
     */
    private int layoutId;

    // **********************
    // CONSTRUCTORS
    // **********************

    public RedemptionsAdapter(List<StellarRewards.Model.Redemption> dataSet, RedemptionClickListener listener) {
        super(dataSet);
        this.listener = listener;
        layoutId = layout.stellar_list_item_redemptions;
    }

    // **********************
    // UTILITY METHODS
    // **********************

    private String formatMetric( double aValue ) {
        // Delegates to TextFormatter so metric amounts use the app's shared number format.
        return TextFormatter.formatNumber(aValue);
    }

    /**
     * Matching ignores case, so PENDING and pending give the same icon. Any other value shows a
     * transparent image, which also clears the icon of a recycled row. A null status throws
     * NullPointerException, because equalsIgnoreCase is called on it.
     */
    public static void setStatusIcon(ImageView statusImage, String status) {
        if( status.equalsIgnoreCase("pending") ) {
            statusImage.setImageResource(drawable.status_pending);
        } else if( status.equalsIgnoreCase("cancelled") ) {
            statusImage.setImageResource(drawable.status_cancelled);
        } else if( status.equalsIgnoreCase("errored") ) {
            statusImage.setImageResource(drawable.status_errored);
        } else if( status.equalsIgnoreCase("processing") ) {
            statusImage.setImageResource(drawable.status_processing);
        } else if( status.equalsIgnoreCase("completed") ) {
            statusImage.setImageResource(drawable.status_completed);
        } else {
            statusImage.setImageResource(android.R.color.transparent);
        }
    }

    // **********************
    // DATA RENDERING METHODS
    // **********************


    @Override
    protected RedemptionViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        if( context == null ) {
            context = parent.getContext();
            DateFormat.getDateFormat(context);
            DateFormat.getTimeFormat(context);
        }

        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RedemptionViewHolder(v);
    }

    @Override
    protected void bindNormalViewHolder(RedemptionViewHolder viewHolder, int position) {
        final StellarRewards.Model.Redemption redemption = getItemAt(position);
        // Stored for the click listener, which reads it at tap time rather than at bind time.
        viewHolder.redemption=redemption;

        // Set values from the redemption
        ImageLoader.ImageRequest imgRequest = ImageLoader.with(context);
        imgRequest.load(redemption.getThumbImageUrl());
        imgRequest.applyDefaults();
        imgRequest.into(viewHolder.thumbImage);

        setStatusIcon(viewHolder.statusImage, redemption.getStatus());
        // The status text is formatted into response_status_description so screen readers announce
        // it.
        viewHolder.statusImage.setContentDescription(context.getString(string.response_status_description, redemption.getStatus()));



        // Set text fields
        ViewUtils.setHtmlText(viewHolder.heading,redemption.getReward().getHeading());


        // Show the body only when there is one
        String responseBody = redemption.getReward().getBody();
        // isEmpty treats null and the empty string alike. Each optional field sets its visibility
        // in both branches because rows are recycled and would otherwise keep the previous row's
        // state. getReward is expected to be non-null here.
        if( TextUtils.isEmpty(responseBody) ) {
            viewHolder.body.setVisibility(View.GONE);
        } else {
            viewHolder.body.setVisibility(View.VISIBLE);
            ViewUtils.setHtmlText(viewHolder.body, responseBody);
        }

        // Show the details only when there are any
        String details = redemption.getReward().getDetails();
        if( TextUtils.isEmpty(details) ) {
            viewHolder.details.setVisibility(View.GONE);
        } else {
            viewHolder.details.setVisibility(View.VISIBLE);
            ViewUtils.setHtmlText(viewHolder.details, details);
        }

        String subHeadingText = redemption.getReward().getSubheading();
        if( !TextUtils.isEmpty(subHeadingText) ) {
            viewHolder.subheading.setVisibility(View.VISIBLE);
            ViewUtils.setHtmlText(viewHolder.subheading, subHeadingText);
        } else {
            viewHolder.subheading.setVisibility(View.GONE);
        }




        // Metric Amount. Only display when > 0
        if( redemption.getMetricAmount() > 0 ) {
            // The amount and its display name are toggled as a pair, so the name never shows
            // without its number.
            viewHolder.metricAmount.setText( formatMetric(redemption.getMetricAmount()) );
            viewHolder.metricDisplayName.setText( redemption.getMetricDisplayName() );

            viewHolder.metricAmount.setVisibility(View.VISIBLE);
            viewHolder.metricDisplayName.setVisibility(View.VISIBLE);
        } else {
            viewHolder.metricAmount.setVisibility(View.GONE);
            viewHolder.metricDisplayName.setVisibility(View.GONE);
        }

        // Effectivity period
        StellarRewards.Model.Reward reward = redemption.getReward();
        // Visibility depends only on the end date, and the start date is passed as it is. The text
        // is cleared when hidden so a recycled row carries no old period.
        if( reward.getEndDate() != null ) {
            viewHolder.effectivity.setVisibility(View.VISIBLE);
            viewHolder.effectivity.setText(DateHelper.formatValidityPeriod(context, reward.getStartDate(), reward.getEndDate()));
        } else {
            viewHolder.effectivity.setVisibility(View.GONE);
            viewHolder.effectivity.setText("");
        }

        // Date created
        if( redemption.getCreateAt() != null ) {
            // setSafeText is used in both branches, and a missing date clears the field to an
            // empty string.
            ViewUtils.setSafeText(viewHolder.createdAt,
            DateHelper.formatDate(context,redemption.getCreateAt()));
        } else {
            ViewUtils.setSafeText(viewHolder.createdAt, "");
        }

    }

    // **********************
    // VIEW HOLDER AND CALLBACK INTERFACE
    // **********************

    /**
     * Holds the views of one redemption row.
     */
    public class RedemptionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on every bind; the click handler reports this field, not a value captured when the
         * holder was built.
         */
        public StellarRewards.Model.Redemption redemption;
        public ImageView thumbImage;
        public TextView heading;
        public TextView metricAmount;
        public TextView body;
        public ImageView statusImage;
        public TextView effectivity;
        public TextView details;
        public TextView subheading;
        public TextView metricDisplayName;
        public TextView createdAt;

        public RedemptionViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, not once per bind, since holders are reused
            // across rows.
            thumbImage = (ImageView) itemView.findViewById(id.thumb_image_view);
            heading = (TextView) itemView.findViewById(id.heading_text_view);
            metricAmount = (TextView) itemView.findViewById(id.metric_amount_text_view);
            body = (TextView) itemView.findViewById(id.body_text_view);
            statusImage = (ImageView) itemView.findViewById(id.status_image_view);

            effectivity = (TextView) ViewUtils.findViewInView(itemView, id.effectivity_text_view);
            ImageView thumbView = (ImageView) ViewUtils.findViewInView(itemView, id.thumb_image_view);
            details = (TextView) ViewUtils.findViewInView(itemView, id.details_text_view);
            subheading = (TextView) ViewUtils.findViewInView(itemView, id.sub_heading_text_view);
            metricDisplayName = (TextView) ViewUtils.findViewInView(itemView, id.metric_display_name_text_view);
            createdAt = (TextView) ViewUtils.findViewInView(itemView, id.created_at_text_view);

            // Make entire list item click-able.
            itemView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // getLayoutPosition gives the row's position in the
                                                // current layout at tap time, and listener is read
                                                // from the adapter when the tap happens.
                                                listener.onRedemptionSelected(RedemptionViewHolder.this.redemption, v, getLayoutPosition());
                                            }
                                        });
        }
    }

    /**
     * Implemented by the host screen to react to a tapped row; position is the layout position at
     * the moment of the tap.
     */
    public interface RedemptionClickListener {
        public void onRedemptionSelected(StellarRewards.Model.Redemption model, View view, int position);
    }

}
