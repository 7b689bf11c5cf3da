/*
 * Binds a list of voucher items to tier cards, and each card takes one of two layouts. Items of
 * type 0 or 7 show a usable discount with a use button and an expiry line. Every other item shows
 * the points still missing to reach its tier minimum, with a progress bar. The adapter stores the
 * context and gradient colors in onCreateViewHolder, and onBindViewHolder reads them, so binding
 * depends on a holder having been created first. The holder's button opens the voucher details
 * screen for whichever item is currently bound to it.
 */
package com.prinevel.thun.vouchers.tiers;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.thun.util.UiUtils;
import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.detail.VoucherDetailsActivity;

import app.sdk.ActionIntents;


import java.text.SimpleDateFormat;
import java.util.List;

/*
 * Adapter showing the tier voucher cards.
 */
public class TierVouchersAdapter extends RecyclerView.Adapter<TierVouchersAdapter.TierViewHolder> {

    /**
     * Inner (non-static) so the click listener can read the adapter's context field; the child
     * views are looked up once per holder and reused across recycling.
     */
    public class TierViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView labelView, tierNameView, valueView, titleView, descriptionView, thresholdView, validityView;
        ProgressBar progressBar;
        Button useButton;

        /**
         * Reassigned on every bind so the single listener made in the constructor always acts on
         * the item currently shown; while it is still null, clicks do nothing.
         */
        VoucherLoader.VoucherItem voucher = null;

        public TierViewHolder(View root) {
            super(root);
            rootView = root;
            CardView cardView = root.findViewById(R.id.voucher_card_view);
            labelView = root.findViewById(R.id.label_text_view);
            tierNameView = root.findViewById(R.id.tier_name_text_view);
            valueView = root.findViewById(R.id.value_text_view);
            titleView = root.findViewById(R.id.title_text_view);
            descriptionView = root.findViewById(R.id.description_text_view);
            thresholdView = root.findViewById(R.id.threshold_text_view);
            progressBar = root.findViewById(R.id.progress_bar);
            validityView = root.findViewById(R.id.validity_text_view);
            useButton = root.findViewById(R.id.use_button);
            useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (voucher != null) {

                        Intent intent = new Intent(context, VoucherDetailsActivity.class);

                        // Types 0 and 7 pass the id under "REWARD_ID", types 1 and 2 under
                        // ActionIntents.EXTRA_VOUCHER_ID; any other type starts the activity with
                        // no id extra.
                        if (voucher.getType() == 0 || voucher.getType() == 7) {
                            intent.putExtra("REWARD_ID", voucher.getId());
                        } else if (voucher.getType() == 2 || voucher.getType() == 1) {
                            intent.putExtra(ActionIntents.EXTRA_VOUCHER_ID, voucher.getId());
                        }

                        context.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Shows the progress towards the next tier.
         */
        public void showTierProgress() {
            // GONE removes the button and validity line from the layout entirely, so the progress
            // views take their space.
            descriptionView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            thresholdView.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.GONE);
            validityView.setVisibility(View.GONE);
        }

        /**
         * Shows the current discount info.
         */
        public void showCurrentTier() {
            useButton.setVisibility(View.VISIBLE);
            validityView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space of the progress views reserved on
            // current-tier cards.
            descriptionView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            thresholdView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Taken from the first parent seen in onCreateViewHolder and null before that.
     */
    private Context context;

    private List<VoucherLoader.VoucherItem> vouchers;
    /**
     * Points balance that onBindViewHolder subtracts from each tier minimum and uses as progress.
     */
    private int points;

    private int[] colors;

    public TierVouchersAdapter(List<VoucherLoader.VoucherItem> voucherItems, int points) {
        this.vouchers = voucherItems;
        this.points = points;
    }

    @Override
    public void onBindViewHolder(TierViewHolder holder, int position) {
        VoucherLoader.VoucherItem voucher = vouchers.get(position);
        holder.voucher = voucher;

        // tier names ending in "R" and "zlorp" SKUs get the restart program icon
        String tierName = voucher.getTierInfo() != null ? voucher.getTierInfo().getName() : "";
        // The empty fallback keeps endsWith safe without tier info. For example, "GoldR" becomes
        // "Gold" with the icon, while a "zlorp…" SKU named "Gold" keeps its name and also gets the
        // icon.
        if (tierName.endsWith("R") || (voucher.getSku() != null && voucher.getSku().startsWith("zlorp"))) {
            if (tierName.endsWith("R")) {
                tierName = tierName.substring(0, tierName.length() - 1);
            }
            holder.tierNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_restart_program_small, 0);
            // Converts 4dp to pixels with rounding by +0.5, e.g. density 2.625 gives 10.5 + 0.5 =
            // 11 px.
            int padding = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
            holder.tierNameView.setCompoundDrawablePadding(padding);
        } else {
            // Holders are recycled, so the icon and padding must be cleared or a previous item's
            // icon would remain.
            holder.tierNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tierNameView.setCompoundDrawablePadding(0);
        }

        holder.tierNameView.setText(tierName);

        // Runs after the tier name is set, so type 7 cards always show the welcome label instead.
        if (voucher.getType() == 7) {
            holder.tierNameView.setText(R.string.welcome_label);
        }

        String euroFormat = context.getString(R.string.euro_format);
        // The value is truncated to an int before formatting, e.g. 9.99 is shown as "9".
        holder.valueView.setText(String.format(euroFormat, "" + ((int) voucher.getBusinessValue())));

        if (voucher.getType() == 0 || voucher.getType() == 7) {
            holder.showCurrentTier();
            // Only the card at position 0 gets the current-tier label; the others get empty text,
            // which also clears recycled text.
            holder.labelView.setText(position == 0 ? R.string.current_tier_label : R.string.empty_text);
            holder.titleView.setText(R.string.voucher_usable_title);
        } else {
            // progress towards the next tier

            holder.showTierProgress();
            holder.labelView.setText(R.string.next_tier_label);

            // Tier minimum minus the balance, e.g. min 500 and 320 points gives 180; with no tier
            // info it is 0.
            double missingPoints = voucher.getTierInfo() != null ? voucher.getTierInfo().getMin() - points : 0;
            int rest = (int)missingPoints;

            String pointsFormat = context.getString(R.string.points_format);
            holder.descriptionView.setText(String.format(pointsFormat, "" + rest));
            holder.titleView.setText(R.string.voucher_missing_text);
            String ptFormat = context.getString(R.string.pt_format);
            holder.thresholdView.setText(String.format(ptFormat, voucher.getTierInfo() != null ? "" + ((int)voucher.getTierInfo().getMin()) : 0));
            // Max is min − 1, so with min 500 a balance of 499 fills the bar; ProgressBar clamps
            // any larger progress to the max.
            holder.progressBar.setMax(voucher.getTierInfo() != null ? ((int) voucher.getTierInfo().getMin() - 1) : 0);
            holder.progressBar.setProgress(points);

            // Uses the colors built in onCreateViewHolder.
            UiUtils.applyGradient(holder.thresholdView, colors);
        }

        // Dates are shown as dd/MM/yy; without an end date the text is emptied so recycled holders
        // don't keep an old date.
        if (voucher.getEndDate() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
            String stringFormat = context.getString(R.string.expires_format);
            holder.validityView.setText(String.format(stringFormat, sdf.format(voucher.getEndDate())));
        } else {
            holder.validityView.setText(R.string.empty_text);
        }

        // With a single card the root is given match-parent width so that card spans the list.
        if (getItemCount() == 1) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.rootView.setLayoutParams(params);
        }
    }

    @Override
    public TierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (context == null) {
            context = parent.getContext();
        }

        // Rebuilt on every holder creation, always with the same two colors.
        colors = new int[]{ context.getResources().getColor(R.color.thunRedDark),
                            context.getResources().getColor(R.color.thunRedLight)};

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_tier, parent, false);

        TierViewHolder tierViewHolder = new TierViewHolder(view);

        return tierViewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return vouchers != null ? vouchers.size() : 0;
    }
}
