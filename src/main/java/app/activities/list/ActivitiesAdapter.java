/*
 * Turns loaded activity records into rows of a paging list and adds search and tap-through on top
 * of LoadMoreAdapter. It keeps allActivities, which holds every loaded record, and
 * filteredActivities, which holds what is shown; getItemCount, getItemViewType and
 * bindNormalViewHolder read only the filtered list. addAll extends the base list and the full list
 * but not the filtered one, so the caller must run filter or resetFilter afterwards. Display flags
 * come from setters and from resources read when a holder is created. Binding wires each row's
 * click to an Intent chosen from the record's details context.
 */
package app.activities.list;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.activities.core.StellarActivities;
import com.prinevel.uikit.widget.list.LoadMoreAdapter;

import it.thun.app.THUN.R;
import app.sdk.ActionIntents;
import app.util.DateHelper;
import app.util.TextFormatter;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivitiesAdapter extends LoadMoreAdapter<StellarActivities.Model.Activity, RecyclerView.ViewHolder> {
    /**
     * Taken from the first parent in createNormalViewHolder and null until then. Binding and the
     * click listeners use it.
     */
    protected Context context;
    protected List<StellarActivities.Model.Activity> filteredActivities;
    /**
     * These are scratch values that every bind overwrites for the current row, so they carry
     * nothing from one row to the next.
     */
    protected String metricText;
    protected double metricAmount;
    private List<StellarActivities.Model.Activity> allActivities;
    /**
     * Server-side total, which can exceed the loaded count. The fragment subtracts getAllCount
     * from it to find how many records remain.
     */
    private int totalEntries;
    private boolean showMetric, showPointTitle, showDecimal, showAppLogo;
    private boolean showActivityDetails;

    public ActivitiesAdapter(List<StellarActivities.Model.Activity> activitiesList, int totalEntries) {
        super(activitiesList);
        this.totalEntries = totalEntries;
        // Both lists are separate ArrayList copies, so clearing or filtering them leaves the
        // caller's list untouched.
        this.allActivities = new ArrayList<>(activitiesList);
        this.filteredActivities = new ArrayList<>(activitiesList);
    }

    /**
     * Any exception while reading the parent id yields -1, including the one thrown when details
     * is null.
     */
    private int parseParentId(StellarActivities.Model.ActivityDetails activityDetails) {
        try {
            return activityDetails.getParentId();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns 0 for null or non-numeric text, so "12.5" gives 12.5 and "abc" gives 0. Binding
     * treats 0 as a row with no points.
     */
    private double parseMetricAmount(String metricAmount) {
        if (metricAmount == null)
            return 0;
        double retValue = 0;

        try {
            retValue = Double.parseDouble(metricAmount);
        } catch (NumberFormatException e) {
            // not a number: keep 0
        }

        return retValue;
    }

    /**
     * Parses the integration id up to the first hyphen as an integer. "345-7" gives 345, "345"
     * gives 345, and "x-7" gives -1 because parsing fails.
     */
    private int parseResponseId(StellarActivities.Model.ActivityDetails activityDetails) {
        String[] array = activityDetails.getIntegrationId().split("-");
        String idStr = array[0];

        int id = -1;

        try {
            id = Integer.parseInt(idStr);
        } catch (Exception e) {
            id = -1;
        }

        return id;
    }

    /**
     * Picks a destination from the details context and, for some contexts, from the type name,
     * then sets or clears the row's click listener. Every path without a destination clears the
     * listener and makes the view unclickable, because a recycled row may still carry a listener
     * from an earlier record.
     */
    private void setupClickAction(final StellarActivities.Model.Activity currentActivity, View containerView) {
        containerView.setClickable(true);

        // Built on every bind and captured by the listener below, so a tap opens the record most
        // recently bound to this row.
        final Intent intent = new Intent();

        // Missing details count as an empty context, which takes the unclickable branch at the
        // end.
        String activityContext = currentActivity.getDetails() == null ? "" : currentActivity.getDetails().getContext();

        if (!TextUtils.isEmpty(activityContext)) {
            switch (StellarActivities.Model.ActivityType.getType(activityContext)) {
                case REFERRAL:
                    intent.setAction(ActionIntents.ReferralIntents.getViewAction(context));
                    break;
                case CODE:
                    intent.setAction(ActionIntents.CodeIntents.getViewAction(context));
                    break;
                // A product record opens only when its type name resolves to RECEIPT. Any other
                // product type leaves the row inert.
                case PRODUCT:

                    if (StellarActivities.Model.ActivityType.getType(currentActivity.getTypeName()) == StellarActivities.Model.ActivityType.RECEIPT) {
                        intent.setAction(ActionIntents.ProductIntents.getViewAction(context));
                        intent.putExtra(ActionIntents.PRODUCT_ID, parseResponseId(currentActivity.getDetails()));
                    } else {
                        containerView.setOnClickListener(null);
                        containerView.setClickable(false);
                        return;
                    }

                    break;
                case CHALLENGE:
                    intent.setAction(ActionIntents.ChallengeIntents.getViewAction(context));
                    intent.putExtra("RESPONSE_ID", parseResponseId(currentActivity.getDetails()));

                    break;
                case OFFER:
                    intent.setAction(ActionIntents.OfferIntents.getViewAction(context));
                    intent.putExtra(ActionIntents.PARENT_ID, parseParentId(currentActivity.getDetails()));
                    intent.putExtra("OFFER_RESPONSE_ID", parseResponseId(currentActivity.getDetails()));
                    break;
                case REDEMPTION:
                    intent.setAction(ActionIntents.RedemptionIntents.getViewAction(context));
                    intent.putExtra("REDEMPTION_ID", parseResponseId(currentActivity.getDetails()));
                    break;
                // A newsfeed record opens the post screen only when isNewsfeedPost accepts its
                // details. Otherwise control falls into the UI case, which can still route profile
                // or preference types.
                case NEWSFEED:

                    if (StellarActivities.Model.ActivityType.isNewsfeedPost(currentActivity.getDetails())) {
                        intent.setAction(ActionIntents.NewsfeedIntents.getViewAction(context));
                        intent.putExtra("KEY_POST_ID", parseResponseId(currentActivity.getDetails()));
                        break;
                    }
                    // not a post: falls through to the UI checks
                case UI:

                    if (StellarActivities.Model.ActivityType.getType(currentActivity.getTypeName()) == StellarActivities.Model.ActivityType.PROFILE) {
                        intent.setAction(ActionIntents.ProfileIntents.getViewAction(context));
                    } else if (StellarActivities.Model.ActivityType.getType(currentActivity.getTypeName()) == StellarActivities.Model.ActivityType.PREFERENCE) {
                        intent.setAction(ActionIntents.PreferenceIntents.getViewAction(context));
                    } else {
                        containerView.setOnClickListener(null);
                        containerView.setClickable(false);
                        return;
                    }

                    break;
                // Any context not listed above leaves the row unclickable.
                default:
                    containerView.setOnClickListener(null);
                    containerView.setClickable(false);
                    return;
            }

            // Only cases that set an action reach this point. The listener relies on the context
            // field, which createNormalViewHolder sets before any bind.
            containerView.setClickable(true);
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(intent);
                }
            });

        } else {
            containerView.setOnClickListener(null);
            containerView.setClickable(false);
        }
    }

    /**
     * Rebuilds filteredActivities from allActivities. An empty string restores every record.
     * Otherwise a record is kept when its label or type label contains the query, with both sides
     * lowered under the default locale, so "bon" matches "Bonus".
     */
    public void filter(String searchText) {
        this.filteredActivities.clear();

        if (searchText != null && searchText.isEmpty()) {
            resetFilter();
        } else {
            for (StellarActivities.Model.Activity activity : allActivities) {
                if (activity.getLabel().toLowerCase(Locale.getDefault()).contains(searchText.toLowerCase(Locale.getDefault())) ||
                        activity.getTypeLabel().toLowerCase(Locale.getDefault()).contains(searchText.toLowerCase(Locale.getDefault()))) {
                    this.filteredActivities.add(activity);
                }
            }
            // resetFilter notifies on its own, so only the matching branch notifies here.
            notifyDataSetChanged();
        }
    }

    /**
     * Appends only to the base list and the full list. New records stay hidden until filter or
     * resetFilter rebuilds filteredActivities, which the fragment does right after calling this.
     */
    @Override
    public void addAll(List<StellarActivities.Model.Activity> newList) {
        super.addAll(newList);
        allActivities.addAll(newList);
    }

    /**
     * An empty metric becomes an empty string; any other value goes through
     * TextFormatter.formatNumber.
     */
    public String formatMetric(String metric) {
        return metric.isEmpty() ? "" : TextFormatter.formatNumber(metric);
    }

    @Override
    protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Skips the single row shown for an empty list and, while appending, the extra row past
        // the last record, because neither maps to an element of filteredActivities.
        if (filteredActivities == null || filteredActivities.isEmpty() ||
                (isAppending() && position == filteredActivities.size())) {
            return;
        }

        ActivityViewHolder activityViewHolder = (ActivityViewHolder) holder;
        StellarActivities.Model.Activity currentActivity = filteredActivities.get(position);
        String timeStamp = DateHelper.getRelativeTimeString(context, currentActivity.getTimeStamp().getTime());
        String metricDisplayName;

        activityViewHolder.timestampText.setText(timeStamp);
        // Type label and label are rendered as HTML, so markup in the server text shows as
        // styling.
        activityViewHolder.descriptionText.setText(Html.fromHtml(currentActivity.getTypeLabel()));
        activityViewHolder.labelText.setText(Html.fromHtml(currentActivity.getLabel()));

        metricText = currentActivity.getMetricAmount();
        metricAmount = parseMetricAmount(metricText);

        // The plural form is chosen from the amount truncated to int. 2.7 picks the form for 2,
        // and 0.5 picks the form for 0.
        metricDisplayName = context.getResources().getQuantityString(R.plurals.primary_metric_name,
                (int) metricAmount);

        // With decimals off, the text shown is the truncated amount, so "12.9" shows as "12". With
        // decimals on, the raw server text is formatted instead.
        if (!showDecimal) {
            metricText = "" + (int) metricAmount;
        }

        // A non-zero amount shows the points views. Zero hides them and uses the app icon as the
        // container background when showAppLogo is set.
        if (metricAmount != 0) {
            if (showPointTitle) {
                activityViewHolder.pointsTitleText.setVisibility(View.VISIBLE);
            }

            if (this.showMetric && !TextUtils.isEmpty(metricDisplayName)) {
                activityViewHolder.metricDisplayNameText.setText(metricDisplayName);
                activityViewHolder.metricDisplayNameText.setVisibility(View.VISIBLE);
            }

            activityViewHolder.pointsText.setVisibility(View.VISIBLE);

            activityViewHolder.pointsText.setText(formatMetric(metricText));
            activityViewHolder.pointContainer.setBackground(context.getResources().getDrawable(R.drawable.activity_point_container_bg_drawable));

        } else {
            activityViewHolder.metricDisplayNameText.setVisibility(View.GONE);
            activityViewHolder.pointsTitleText.setVisibility(View.GONE);
            activityViewHolder.pointsText.setVisibility(View.GONE);

            if (showAppLogo) {
                activityViewHolder.pointContainer.setBackground(context.getResources().getDrawable(R.mipmap.ic_launcher));
            } else {

                activityViewHolder.pointContainer.setBackground(context.getResources().getDrawable(R.drawable.activity_point_container_bg_drawable));
            }
        }

        // When details are disabled no click setup runs, so the row keeps the click state from its
        // layout.
        if (showActivityDetails) {
            setupClickAction(currentActivity, activityViewHolder.itemContainer);
        }
    }

    /**
     * Counts every loaded record, whatever the filter. The fragment compares it with
     * getTotalEntries.
     */
    public int getAllCount() {
        return allActivities.size();
    }

    /**
     * Empties the base list and both local lists together, so they stay in step before a refresh
     * adds records back.
     */
    @Override
    public void clear() {
        super.clear();
        allActivities.clear();
        filteredActivities.clear();
    }

    @Override
    protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {

        // The first parent's context is kept for the adapter's lifetime.
        if (context == null)
            context = parent.getContext();

        View listItem = LayoutInflater.from(context).inflate(R.layout.stellar_list_item_activities,
                parent, false);

        // Both flags are read from resources each time a holder is created. Creation comes before
        // binding, so bindNormalViewHolder sees them already set.
        showAppLogo = context.getResources().getBoolean(R.bool.show_app_logo_on_list);
        showActivityDetails = context.getResources().getBoolean(R.bool.enable_activity_details);
        return new ActivityViewHolder(listItem);
    }

    public int getTotalEntries() {
        return totalEntries;
    }

    /**
     * When there are records, one extra row is added past the end while appending. When there are
     * none, one row is still reported; bindNormalViewHolder skips it and getItemViewType marks it
     * as the empty case.
     */
    @Override
    public int getItemCount() {
        if (!filteredActivities.isEmpty()) {
            return isAppending() ? filteredActivities.size() + 1 : filteredActivities.size();
        } else {
            return 1;
        }
    }

    /**
     * The appending row past the end gets 444 or 333 depending on getReload, an empty list gets
     * 111, and every record row gets 0. The appending check runs first, so an empty list that is
     * appending gives 444 or 333 at position 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (isAppending() && position >= filteredActivities.size())
            return getReload() ? 444 : 333;
        else if (filteredActivities.isEmpty())
            return 111;
        else
            return 0;
    }

    /**
     * Puts every loaded record back into the visible list and redraws it.
     */
    public void resetFilter() {
        filteredActivities.clear();
        filteredActivities.addAll(allActivities);
        notifyDataSetChanged();
    }

    public void setTotalEntries(int totalEntries) {
        this.totalEntries = totalEntries;
    }

    @Deprecated
    public void setShowDecimal(boolean showDecimal) {
        this.showDecimal = showDecimal;
    }

    public void setShowMetric(boolean showMetric) {
        this.showMetric = showMetric;
    }

    public void setShowPointTitle(boolean showPointTitle) {
        this.showPointTitle = showPointTitle;
    }

    /**
     * Looks up each row view once by id, so binding can set text and visibility without searching
     * again.
     */
    public class ActivityViewHolder extends RecyclerView.ViewHolder {

        public TextView timestampText, descriptionText, pointsText, labelText, metricDisplayNameText, pointsTitleText;
        public View pointContainer, itemContainer;

        public ActivityViewHolder(View itemView) {
            super(itemView);

            ImageView iconImage = (ImageView) ViewUtils.findViewInView(itemView, R.id.icon_image_view);
            timestampText = (TextView) ViewUtils.findViewInView(itemView, R.id.timestamp_text_view);
            descriptionText = (TextView) ViewUtils.findViewInView(itemView, R.id.description_text_view);
            pointContainer = ViewUtils.findViewInView(itemView, R.id.point_container);
            pointsText = (TextView) ViewUtils.findViewInView(itemView, R.id.points_text_view);
            labelText = (TextView) ViewUtils.findViewInView(itemView, R.id.label_text_view);
            metricDisplayNameText = (TextView) ViewUtils.findViewInView(itemView, R.id.metric_display_name_text_view);
            pointsTitleText = (TextView) ViewUtils.findViewInView(itemView, R.id.points_title);
            // Unlike the other views, the container is found with the platform's findViewById
            // rather than ViewUtils.findViewInView.
            itemContainer = itemView.findViewById(R.id.activity_list_item_container);
        }
    }
}
