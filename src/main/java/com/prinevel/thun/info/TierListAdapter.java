/*
 * Binds a list of tiers into rows showing each tier's name, point range and rewards, choosing each
 * row's layout from where the current balance falls. getItemViewType looks at the previous tier:
 * row 0, and any row after a tier the balance has passed, is completed; the row after the tier
 * holding the balance is current; the rest are normal. onCreateViewHolder picks one of three
 * layouts from that type and captures the context that formatAmount and onBindViewHolder use.
 * Current rows also get a progress bar and missing-points text, styled by club status.
 */
package com.prinevel.thun.info;

import it.thun.app.THUN.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.thun.profile.ThunProfile;

import app.util.ViewUtils;


import java.util.List;

public class TierListAdapter extends RecyclerView.Adapter<TierListAdapter.TierViewHolder> {

	/**
	 * Taken from the parent in onCreateViewHolder, which RecyclerView runs before any bind.
	 */
	private Context context;
	private List<ThunProfile.TierInfo> tiers;
	/**
	 * Balance compared with each tier's min and max to choose row types and progress.
	 */
	private int currentPoints;
	private int thunClubStatus;

	public TierListAdapter(List<ThunProfile.TierInfo> tiers, int currentPoints, int thunClubStatus) {
		this.tiers = tiers;
		this.currentPoints = currentPoints;
		this.thunClubStatus = thunClubStatus;
	}


	private String formatAmount(double amount) {
		// Truncates the amount to a whole number before inserting it into the euro format; for
		// example, 12.9 becomes 12.
		return String.format(context.getString(R.string.euro_format), String.valueOf((int) amount));
	}

	@Override
	public void onBindViewHolder(TierViewHolder holder, int position) {
		ThunProfile.TierInfo tier = tiers.get(position);
		holder.tierName.setText(tier.getName());
		holder.label.setText(R.string.points);

		// Range shown as min - max with both values truncated, for example 500 - 999.
		holder.pointRange.setText((int) tier.getMin() + " - " + (int) tier.getMax());

		holder.tierPoints.setText(formatAmount(tier.getNextReward()));
		holder.clubReward.setText(formatAmount(tier.getNextRewardThunClub()));

		//The first entry shows points instead of euro amounts
		if (position == 0) {
			holder.tierPoints.setText(String.valueOf((int) tier.getNextReward()));
			holder.pointsLabel.setText(R.string.points);
			holder.clubReward.setText(String.valueOf((int) tier.getNextRewardThunClub()));
			holder.clubRewardLabel.setText(R.string.welcome_points);
		}


		// A negative max marks an open-ended tier; its range is replaced by the over text, built
		// from the min alone.
		if (tier.getMax() < 0) {
			holder.pointRange.setText(String.format(context.getString(R.string.tier_info_over_text), (int) tier.getMin()));
		}

		if (holder instanceof CurrentTierViewHolder) {
			// Only current rows reach this point, and position 0 is always type 1, so position - 1
			// is a valid index.
			ThunProfile.TierInfo prevTier = tiers.get(position - 1);
			// Points still needed to reach this tier; for example, a min of 500 with 320 points
			// gives 180.
			holder.missingText.setText(String.format(context.getString(R.string.missing_points_format), (int) tier.getMin() - currentPoints));

			// Progress runs across the previous tier's span; for example, a previous tier of 0 to
			// 499 with 320 points shows 320 out of 499.
			holder.progressBar.setMax((int) prevTier.getMax() - (int) prevTier.getMin());
			holder.progressBar.setProgress(currentPoints - (int) prevTier.getMin());

			// Status 0 uses the lovers styling; any other status uses the club styling.
			if (thunClubStatus == 0) {
				holder.container.setBackgroundResource(R.drawable.bg_tier_lovers);
				holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progress_bar));
				holder.missingText.setTextColor(ContextCompat.getColor(context, R.color.thunRed));
			} else {
				holder.container.setBackgroundResource(R.drawable.bg_tier_thun_club);
				holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.bg_progress_bar_thun_club));
				holder.missingText.setTextColor(ContextCompat.getColor(context, R.color.thunRonchiDark));
			}
		}
	}

	@Override
	public TierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		context = parent.getContext();
		switch (viewType) {
			// Type 1 is completed and type 2 is current; type 3, or any other value, gets the
			// normal layout.
			case 1:
				return new CompletedTierViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_tier_completed, parent, false));
			case 2:
				return new CurrentTierViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_tier_current, parent, false));
			default:
				return new TierViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_tier_normal, parent, false));
		}
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return tiers == null ? 0 : tiers.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 1;
		}

		// Example: with tiers 0–499 and 500–999, 320 points makes row 1 current, while 700 points
		// makes row 1 completed and row 2 current.
		ThunProfile.TierInfo tier = tiers.get(position - 1);
		if (currentPoints > tier.getMax()) {
			return 1;
		} else if (currentPoints >= tier.getMin() && currentPoints <= tier.getMax()) {
			return 2;
		} else {
			return 3;
		}
	}

	public class TierViewHolder extends RecyclerView.ViewHolder {
		private View container;
		private TextView tierName;
		private TextView label;
		private TextView pointRange;
		private TextView tierPoints;
		private TextView pointsLabel;
		private ProgressBar progressBar;
		private TextView missingText;
		private TextView clubReward;
		private TextView clubRewardLabel;


		public TierViewHolder(View itemView) {
			super(itemView);

			container = ViewUtils.findViewInView(itemView, R.id.container_view);
			ImageView icon = ViewUtils.findViewInView(itemView, R.id.heart_icon);
			tierName = ViewUtils.findViewInView(itemView, R.id.heart_tier_text);
			pointRange = ViewUtils.findViewInView(itemView, R.id.heart_point_range_text);
			label = ViewUtils.findViewInView(itemView, R.id.heart_label_text);

			tierPoints = ViewUtils.findViewInView(itemView, R.id.tier_points_text);
			pointsLabel = ViewUtils.findViewInView(itemView, R.id.tier_points_label_text);

			progressBar = ViewUtils.findViewInView(itemView, R.id.points_progress);
			missingText = ViewUtils.findViewInView(itemView, R.id.points_missing_text);

			TextView tier = ViewUtils.findViewInView(itemView, R.id.tier_name_text_view);

			clubReward = itemView.findViewById(R.id.club_reward_text);
			clubRewardLabel = itemView.findViewById(R.id.club_reward_label);
		}
	}

	/**
	 * Marker subclass for the current-tier layout; onBindViewHolder recognises it with instanceof
	 * to add the progress parts.
	 */
	public class CurrentTierViewHolder extends TierViewHolder {
		public CurrentTierViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Marker subclass for completed tiers; it binds exactly like a normal row.
	 */
	public class CompletedTierViewHolder extends TierViewHolder {
		public CompletedTierViewHolder(View itemView) {
			super(itemView);
		}
	}
}
