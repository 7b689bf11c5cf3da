/*
 * Binds the rows of a points-earning challenge list. Each row gets a Glide-loaded thumbnail, the
 * heading, and the metric amount followed by a smaller label, with a two-colour gradient on the
 * prize and amount texts. The colour pair and the sized label are built once in init, when the
 * adapter is constructed, and reused for every row. createNormalViewHolder inflates each row into
 * a PointsViewHolder, and bindNormalViewHolder casts back to that type, so the two methods must
 * stay paired.
 */
package com.prinevel.thun.earnPoints.challenges;

import it.thun.app.THUN.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevel.challenge.core.StellarChallenges.Model.Challenge;
import com.prinevel.challenge.ui.ChallengeListAdapter;

import app.util.ViewUtils;
import com.prinevel.thun.util.UiUtils;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;


import java.util.List;

public class EarnPointsAdapter
    extends ChallengeListAdapter
{
    private Context context;

    /**
     * Label text carrying an absolute-size span over its whole length, appended after the amount
     * in every row.
     */
    private SpannableString label;
    /**
     * Dark red then light red, passed unchanged to UiUtils.applyGradient for both gradient texts.
     */
    private int[] colors;

    public EarnPointsAdapter(Context context, List<Challenge> items, ItemClickListener itemClickListener)
    {
        super(items, itemClickListener);
        this.context = context;
        // init reads context from resources, so it must run after the field is assigned.
        init();
    }

    private void init()
    {
        colors = new int[] {
              context.getResources().getColor(R.color.thunRedDark),
              context.getResources().getColor(R.color.thunRedLight)
        };

        String rewardText = context.getResources().getString(R.string.earn_points_label);

        label = new SpannableString(rewardText);
        label.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.earn_points_label_text_size)), 0, rewardText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    @Override
    protected void bindNormalViewHolder(ChallengeListAdapter.ChallengeViewHolder holder, int position)
    {
        // The cast holds only because createNormalViewHolder returns a PointsViewHolder for normal
        // rows.
        PointsViewHolder pointsViewHolder = (PointsViewHolder) holder;

        Challenge challenge = getItemAt(position);

        RequestOptions options = RequestOptions.centerCropTransform().dontAnimate();

        RequestBuilder<Drawable> builder = Glide
                .with(context)
                .load(challenge.getThumbImageUrl());

        builder.apply(options);

        builder.into(pointsViewHolder.thumbImageView);
        ViewCompat.setElevation(pointsViewHolder.thumbImageView, 16.0f);

        ViewUtils.setHtmlOrHide(holder.headingView, challenge.getHeading());

        double prize = challenge.getMetricAmount();
        // The amount is passed as a double, so the resource pattern must take a floating
        // conversion; an integer conversion such as %d would make String.format throw.
        String rewardText = String.format(context.getString(R.string.challenge_metric_format), prize);

        pointsViewHolder.metricAmountView.setText(rewardText);
        // setText replaces the previous text first, so a recycled row gets the label exactly once
        // rather than once per bind.
        pointsViewHolder.metricAmountView.append(label);

        UiUtils.applyGradient(pointsViewHolder.prizeTextView, colors);
        UiUtils.applyGradient(pointsViewHolder.metricAmountView, colors);

        // Keeps the bound challenge on the holder.
        pointsViewHolder.challenge = challenge;
    }

    @Override
    protected ChallengeListAdapter.ChallengeViewHolder createNormalViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.stellar_list_item_challenges, parent, false);
        return new PointsViewHolder(view);
    }

    private class PointsViewHolder
        extends ChallengeListAdapter.ChallengeViewHolder
    {
        private TextView prizeTextView;

        public PointsViewHolder(View itemView)
        {
            super(itemView);

            // Looked up once per holder; it is only used to receive the gradient during binding.
            prizeTextView = (TextView) itemView.findViewById(R.id.prize_text_view);
        }
    }
}
