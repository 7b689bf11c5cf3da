/*
 * Restyles the base activity rows. Point amounts get a sign, a smaller unit suffix and a red
 * gradient, each row's icon depends on the activity type, and the first and last rows get their
 * own backgrounds. The first row also shows a header with the balance, the unit and the tier name.
 * unit, threshold and points come from setters the fragment calls after showActivities; bindHeader
 * and the points branch read unit and threshold directly, so those values must be set before such
 * rows bind.
 */
package com.prinevel.thun.activities;

import it.thun.app.THUN.R;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.activities.core.StellarActivities;

import app.activities.list.ActivitiesAdapter;


import java.util.List;

public class ActivityListAdapter extends ActivitiesAdapter {

    private final int lightColor, darkColor;
    private final int pointsLabelSize, profilePointsLabelSize;
    private final Shader gradient;
    private String unit, threshold;
    private int points;

    public ActivityListAdapter(Context context, List<StellarActivities.Model.Activity> filteredActivities, int totalEntries) {
        super(filteredActivities, totalEntries);
        profilePointsLabelSize = context.getResources().getDimensionPixelSize(R.dimen.profile_points_label_text_size);
        pointsLabelSize = context.getResources().getDimensionPixelSize(R.dimen.points_label_text_size);
        darkColor = context.getResources().getColor(R.color.thunRedDark);
        lightColor = context.getResources().getColor(R.color.thunRedLight);
        // Horizontal gradient from dark to light red across the first 100 pixels, clamped so that
        // text beyond that point stays light red.
        gradient = new LinearGradient(0, 0, 100, 0, new int[] {darkColor, lightColor}, new float[] {0, 1}, Shader.TileMode.CLAMP);
    }

    /**
     * Builds, for example, "250 points" from points 250 and unit " points", with the unit drawn at
     * the smaller profile size. A tier name ending in r or R loses that last letter and shows the
     * heart and title views; any other name is shown whole with those views hidden.
     */
    private void bindHeader(View view){
        SpannableString ss = new SpannableString(unit);
        ss.setSpan(new AbsoluteSizeSpan(profilePointsLabelSize), 0, unit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        TextView pointsHeader = (TextView) view.findViewById(R.id.header_points_text_view);
        pointsHeader.setText(String.valueOf(points));
        pointsHeader.append(ss);
        pointsHeader.getPaint().setShader(gradient);
        TextView thresholdHeader = (TextView) view.findViewById(R.id.header_threshold_text_view);
        ImageView heart = view.findViewById(R.id.imageView_restartProgram_title);
        TextView thresholdName = view.findViewById(R.id.textView_restartProgram_title);
        String thresholdText;
        if(threshold.toLowerCase().endsWith("r")) {
            thresholdText = threshold.substring(0, threshold.length() - 1);
            heart.setVisibility(View.VISIBLE);
            thresholdName.setVisibility(View.VISIBLE);
        } else {
            thresholdText = threshold;
            heart.setVisibility(View.GONE);
            thresholdName.setVisibility(View.GONE);
        }
        thresholdHeader.setText(thresholdText);
    }

    @Override
    protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position){
        super.bindNormalViewHolder(holder, position);
        // While more entries are appending, the row at filteredActivities.size() is the loading
        // row and has no activity to bind.
        if (isAppending() && position == filteredActivities.size())
            return;
        if (holder instanceof ActivityViewHolder) {
            ActivityViewHolder activityHolder = (ActivityViewHolder) holder;
            TextView pointsDisplayText = activityHolder.pointsText;
            // Only rows whose base binding left the points text visible are restyled.
            if(pointsDisplayText.getVisibility() == View.VISIBLE){
                String points = pointsDisplayText.getText().toString().trim();
                // Non-negative amounts gain a "+", so "15" becomes "+15" while "-15" stays as it
                // is; the unit is then appended at the smaller size.
                if(!points.startsWith("-")) {
                    pointsDisplayText.setText(TextUtils.concat("+", pointsDisplayText.getText()));
                }
                SpannableString ss = new SpannableString(unit);
                ss.setSpan(new AbsoluteSizeSpan(pointsLabelSize), 0, unit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                pointsDisplayText.append(ss);
                pointsDisplayText.getPaint().setShader(gradient);
                // The metric name is hidden because the unit suffix takes its place.
                activityHolder.metricDisplayNameText.setVisibility(View.GONE);
            }
            StellarActivities.Model.Activity current = filteredActivities.get(position);
            // The online-sales type takes priority over the challenge context, and every other
            // activity gets the placeholder icon.
            if ( "omnichannel_sales".equals(current.getDetails().getSlType()) ) {
                ((ImageView) holder.itemView.findViewById(R.id.activity_image)).setImageResource(R.drawable.ic_home_shop_online );
            } else if ( "sl_challenge".equals(current.getDetails().getContext()) ){
                ((ImageView) holder.itemView.findViewById(R.id.activity_image)).setImageResource(R.drawable.ic_nav_points);
            } else {
                ((ImageView) holder.itemView.findViewById(R.id.activity_image)).setImageResource(R.drawable.ic_profile_placeholder);
            }
            View header = holder.itemView.findViewById(R.id.activities_header);
            // Positions are compared with getTotalEntries(), the reported total, not the loaded
            // count, so the last-row style appears only on the final entry overall. With one total
            // entry, position 0 is both first and last.
            if (position == 0 && position == getTotalEntries() - 1) { //Only one element;
                holder.itemView.setBackgroundResource(R.drawable.bg_activity_item_first_last);
                holder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
                header.setVisibility(View.VISIBLE);
                bindHeader(header);
            } else if (position == 0) { //First element of the list
                holder.itemView.setBackgroundResource(R.drawable.bg_activity_item_first);
                header.setVisibility(View.VISIBLE);
                bindHeader(header);
                holder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            } else if (position == getTotalEntries() - 1) { //Last element of the list
                holder.itemView.setBackgroundResource(R.drawable.bg_activity_item_last);
                header.setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
            } else { //Generic element
                header.setVisibility(View.GONE);
                holder.itemView.setBackgroundResource(R.color.white);
                holder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        }
    }

    public void setUnit(String unit){
        // Stored lowercase with a leading space so it can be appended straight after a number, so
        // "Points" becomes " points".
        this.unit = " " + unit.toLowerCase();
    }

    public void setThreshold(String threshold){
        this.threshold = threshold;
    }

    public void setPoints(int points){
        this.points = points;
    }

}
