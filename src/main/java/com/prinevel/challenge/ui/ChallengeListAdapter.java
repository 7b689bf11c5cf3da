/*
 * Binds challenge records into rows of a paging list and reports row taps to a caller-supplied
 * listener. The adapter captures the Context and a locale date format when it creates its first
 * row holder, and binding reads both, so binding depends on a holder having been created first,
 * which RecyclerView does. Each bind loads the thumbnail, fills the text fields, shows the
 * validity block only when a start or end date exists, and sets metric visibility from two boolean
 * resources plus a game-specific rule. The holder keeps the bound challenge so its click handler
 * can pass it back with the row position.
 */
package com.prinevel.challenge.ui;

import it.thun.app.THUN.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.uikit.widget.list.LoadMoreAdapter;

import app.resources.BoolRes;
import app.util.ImageLoader;
import app.util.TextFormatter;
import app.util.ViewUtils;

import java.text.DateFormat;
import java.util.List;

public class ChallengeListAdapter extends LoadMoreAdapter<StellarChallenges.Model.Challenge, ChallengeListAdapter.ChallengeViewHolder> {
    /**
     * Taken from the parent of the first created holder; null until then.
     */
    private Context context;
    private ItemClickListener listener;
    /**
     * Locale date format for start and end periods; null until the first createNormalViewHolder
     * call sets it.
     */
    private DateFormat dateFormat;
    /**
     * Items go to the load-more base class; the listener receives every row tap from
     * ChallengeViewHolder.
     */
    public ChallengeListAdapter(List<StellarChallenges.Model.Challenge> items, ItemClickListener listener) {
        super(items);
        this.listener = listener;
        this.dateFormat = null;
    }

    @Override
    protected void bindNormalViewHolder(ChallengeViewHolder holder, int index) {

        final StellarChallenges.Model.Challenge challenge = getItemAt(index);

        // The same placeholder is used while loading and on error, so a failed load still leaves
        // the row image filled.
        ImageLoader.ImageRequest imageRequest = ImageLoader.with(context);
        imageRequest.url(challenge.getThumbImageUrl());
        imageRequest.placeholder(R.drawable.placeholder_challenge_list_item);
        imageRequest.error(R.drawable.placeholder_challenge_list_item);
        imageRequest.load();
        imageRequest.into(holder.thumbImageView);

        // Read once because both the formatted amount text and the visibility checks below use it.
        double metricAmount = challenge.getMetricAmount();
        ViewUtils.setHtmlOrHide(holder.headingView, challenge.getHeading());
        ViewUtils.setHtmlOrHide(holder.subHeadingView, challenge.getSubheading());
        ViewUtils.setHtmlOrHide(holder.bodyView, challenge.getBody());
        ViewUtils.setHtmlOrHide(holder.detailsView, challenge.getDetails());
        ViewUtils.setSafeText(holder.responseTypeView, challenge.getResponseType());
        ViewUtils.setSafeText(holder.metricNameView, challenge.getMetricName());
        ViewUtils.setSafeText(holder.metricDisplayNameView, challenge.getMetricDisplayName());
        ViewUtils.setSafeText(holder.metricAmountView, TextFormatter.formatAmount(metricAmount));
        // Holders are recycled, so the validity block and both dates are reset before being
        // refilled; otherwise a row could keep a previous challenge's dates.
        holder.validityLayout.setVisibility(View.GONE);
        holder.startPeriodView.setText("");
        holder.endPeriodView.setText("");
        // Either date alone is enough to show the validity block; with only an end date the start
        // field stays empty.
        if (challenge.getStartPeriod() != null) {
            ViewUtils.setSafeText(holder.startPeriodView, dateFormat.format(challenge.getStartPeriod()));
            holder.validityLayout.setVisibility(View.VISIBLE);
        }
        if (challenge.getEndPeriod() != null) {
            ViewUtils.setSafeText(holder.endPeriodView, dateFormat.format(challenge.getEndPeriod()));
            holder.validityLayout.setVisibility(View.VISIBLE);
        }

        // With metrics disabled both metric views hide; otherwise the hide-zero setting decides
        // first, and the game rule below may then override it.
        if(context.getResources().getBoolean(BoolRes.challenge_show_metrics)){
            if(context.getResources().getBoolean(BoolRes.challenge_hide_zero_metrics)){
                // Only a strictly positive amount shows; zero or a negative amount hides both
                // views.
                holder.metricAmountView.setVisibility(metricAmount > 0 ? View.VISIBLE : View.GONE);
                holder.metricDisplayNameView.setVisibility(metricAmount > 0 ? View.VISIBLE : View.GONE);
            }else{
                holder.metricAmountView.setVisibility(View.VISIBLE);
                holder.metricDisplayNameView.setVisibility(View.VISIBLE);
            }
            // For a game with amount 0 the subtype overrides hide-zero: with show and hide-zero
            // both true and amount 0, the views are first hidden, then shown again unless the
            // subtype is html_game.
            if(challenge.getResponseType().equalsIgnoreCase("game")){
                if(metricAmount==0){
                    // The subtype comes from the challenge's response setting JSON, deserialized
                    // into the social media setting model.
                    StellarChallenges.Model.SocialMediaResponseSetting setting = StellarModule.Controller.deserialize(challenge.getResponseSettingJson(), StellarChallenges.Model.SocialMediaResponseSetting.class);
                    boolean isHtml = ("html_game".equals(setting.getSubtype()) ? true : false);
                    holder.metricAmountView.setVisibility(isHtml? View.GONE : View.VISIBLE);
                    holder.metricDisplayNameView.setVisibility(isHtml? View.GONE : View.VISIBLE);
                }
            }
        }else{
            holder.metricAmountView.setVisibility(View.GONE);
            holder.metricDisplayNameView.setVisibility(View.GONE);
        }

        // Stored so the click handler reports the challenge bound now rather than an earlier one.
        holder.challenge = challenge;
    }

    @Override
    protected ChallengeViewHolder createNormalViewHolder(ViewGroup parent, int viewType)
    {
        // Context and date format are created once per adapter from the first parent and reused
        // for every later holder and bind.
        if(context == null)
        {
            context = parent.getContext();
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
            android.text.format.DateFormat.getTimeFormat(context);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View itemRowView = inflater.inflate(R.layout.stellar_list_item_challenges, parent, false);
        return new ChallengeViewHolder(itemRowView);
    }

    /**
     * Receives the tapped challenge, the row view and its layout position.
     */
    public interface ItemClickListener {
        void onItemClick(StellarChallenges.Model.Challenge item, View itemRowView, int index);
    }

    /**
     * Looks up all row views once at creation, so binds only set content and visibility.
     */
    public class ChallengeViewHolder extends RecyclerView.ViewHolder {
        public StellarChallenges.Model.Challenge challenge;

        public ImageView thumbImageView;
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
        public LinearLayout validityLayout;
        public ChallengeViewHolder(View itemRowView) {
            super(itemRowView);
            thumbImageView = (ImageView)ViewUtils.findViewInView(itemRowView, R.id.thumb_image_view);
            headingView = (TextView)ViewUtils.findViewInView(itemRowView, R.id.heading_text_view);
            subHeadingView = (TextView)ViewUtils.findViewInView(itemRowView, R.id.sub_heading_text_view);
            bodyView = (TextView)ViewUtils.findViewInView(itemRowView, R.id.body_text_view);
            detailsView = (TextView)ViewUtils.findViewInView(itemRowView, R.id.details_text_view);
            responseTypeView = (TextView)ViewUtils.findViewInView(itemRowView, R.id.response_type_text_view);
            startPeriodView = (TextView)ViewUtils.findViewInView(itemRowView, R.id.start_period_text_view);
            endPeriodView = (TextView)ViewUtils.findViewInView(itemRowView, R.id.end_period_text_view);
            metricNameView = (TextView)ViewUtils.findViewInView(itemRowView, R.id.metric_name_text_view);
            metricDisplayNameView = (TextView)ViewUtils.findViewInView(itemRowView, R.id.metric_display_name_text_view);
            metricAmountView = (TextView)ViewUtils.findViewInView(itemRowView, R.id.metric_amount_text_view);
            validityLayout = (LinearLayout)ViewUtils.findViewInView(itemRowView, R.id.validity_linear_layout);

            // One listener per holder; it reads the challenge field at tap time, so it reports the
            // most recent bind.
            itemRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's position in the current layout, which can
                    // differ from the adapter position while updates are pending.
                    listener.onItemClick(challenge, v, getLayoutPosition());
                }
            });
        }
    }
}
