/*
 * Renders each preference as one list row, choosing per position between a toggle row and a
 * label/value row. getItemViewType picks the switch layout only when the preference's allowed
 * values are exactly "Yes" and "No". createNormalViewHolder inflates the matching layout and
 * records the Context that formatValues later needs for its empty text, and bindNormalViewHolder
 * fills the row. Row taps and toggle flips are not handled here; they are forwarded to the
 * PreferenceListener given at construction.
 */
package com.prinevel.preferences.ui;

import it.thun.app.THUN.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.preferences.core.StellarPreferences;
import com.prinevel.preferences.core.StellarPreferences.Model;
import com.prinevel.uikit.widget.list.DataListAdapter;

import app.util.ViewUtils;

import java.util.List;

public class PreferencesAdapter extends DataListAdapter<Model.Preference, PreferencesAdapter.PreferenceViewHolder> {

    /**
     * Receives row taps and switch changes. The click handlers call it without a null check, so it
     * must be non-null.
     */
    protected PreferenceListener listener;
    /**
     * Set from the parent in createNormalViewHolder, so it is available only after the first
     * holder has been created. formatValues reads it for the empty-value text.
     */
    protected Context context;
    /**
     * The same list reference that is passed to the base adapter; getItemViewType reads it
     * directly by position.
     */
    protected List<Model.Preference> preferences;
    /**
     * The ordinals serve as the RecyclerView view-type ids: SWITCH is 0 and LIST is 1.
     */
    private enum ItemType {
        SWITCH,
        LIST
    }

    public PreferencesAdapter(PreferenceListener listener, List<Model.Preference> list) {
        super(list);
        this.listener = listener;
        preferences = list;
    }

    /**
     * Joins the selected values into one comma-separated string, replacing each value with the
     * label of the detail entry whose value equals it. For values ["a","b"] and a detail mapping a
     * to "Alpha", the result is "Alpha, b". A null or empty selection yields the empty-preference
     * string resource instead.
     */
    private String formatValues(List<String> values, List<StellarPreferences.ListDetails> details) {

        if(values != null && !values.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for(String value : values) {
                int i = 0;
                if(details == null || details.isEmpty()) {
                    sb.append(value);
                } else {
                    // Show the matching entry's label when it has one
                    for(;i<details.size();i++) {
                        if(!value.equals(details.get(i).getValue())) continue;
                        // A matching entry with an empty label keeps the raw value.
                        if(TextUtils.isEmpty(details.get(i).getLabel())) {
                            value = details.get(i).getValue();
                        } else {
                            value = details.get(i).getLabel();
                        }
                        break;
                    }
                    // Values with no matching entry are appended unchanged.
                    sb.append(value);
                }
                sb.append(", ");
            }
            // Drops the trailing ", " that was appended after the last value.
            return sb.toString().substring(0, sb.length() - 2);
        }
        return context.getString(R.string.empty_preference_string);
    }

    /**
     * Case-sensitive: the domain must contain exactly the two entries "Yes" and "No", in any
     * order.
     */
    private boolean isYesNo(List<String> values) {
        return values != null && !values.isEmpty() && values.contains("Yes") && values.contains("No") && values.size()==2;
    }

    /**
     * Only the first selected value counts, compared ignoring case; a null or empty selection
     * means off.
     */
    private boolean isYes(List<String> values) {
        if(values != null && !values.isEmpty()) {
            return values.get(0).equalsIgnoreCase("Yes");
        }
        return false;
    }

    @Override
    protected void bindNormalViewHolder(PreferenceViewHolder holder, int position) {
        final Model.Preference preference = getItemAt(position);
        if(getItemViewType(position) == ItemType.SWITCH.ordinal()) {
            SwitchViewHolder sHolder = (SwitchViewHolder) holder;
            sHolder.toggle.setText(preference.getLabel());
            // Detaches the previous listener first. A recycled holder still carries the listener
            // bound to another preference, and setChecked would otherwise report a change for it.
            sHolder.toggle.setOnCheckedChangeListener(null);
            sHolder.toggle.setChecked(isYes(preference.getDomain().getSelected()));
            sHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The toggle state goes back as "Yes" or "No", the same values isYesNo looks
                    // for.
                    String value = isChecked ? "Yes" : "No";
                    listener.onPreferenceChanged(preference.getName(), value);
                }
            });
        } else {
            // Stored so the row's click handler can report which preference was tapped.
            holder.preference = preference;
            holder.labelView.setText(preference.getLabel());
            holder.valueView.setText(formatValues(preference.getDomain().getSelected(), preference.getDomain().getListWithDetails()));
        }
    }

    @Override
    protected PreferenceViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if(viewType == ItemType.SWITCH.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stellar_list_item_preferences_boolean, parent, false);
            return new SwitchViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stellar_list_item_preferences, parent, false);
            return new PreferenceViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list defers to the base adapter's view type.
        if(preferences.isEmpty()) {
            return super.getItemViewType(position);
        } else if(preferences.get(position)== null || !isYesNo(preferences.get(position).getDomain().getList())) {
            return ItemType.LIST.ordinal();
        } else {
            return ItemType.SWITCH.ordinal();
        }
    }

    /**
     * Extends the label/value holder so that createNormalViewHolder can return either kind from
     * one method; it adds the switch widget.
     */
    protected class SwitchViewHolder extends PreferenceViewHolder {
        public Switch toggle;
        public SwitchViewHolder(View view) {
            super(view);
            toggle = (Switch) ViewUtils.findViewInView(view, R.id.preferences_switch);
        }
    }

    /**
     * Holds a row's views and the preference the row was last bound to. A tap anywhere on the row
     * reports that preference to the listener.
     */
    public class PreferenceViewHolder extends RecyclerView.ViewHolder {
        public TextView valueView;
        public TextView labelView;
        public Model.Preference preference;

        public PreferenceViewHolder(View view) {
            super(view);
            labelView = (TextView) ViewUtils.findViewInView(view, R.id.preference_label);
            valueView = (TextView) ViewUtils.findViewInView(view, R.id.preferences_edit_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPreferenceClicked(preference);
                }
            });
        }
    }

    /**
     * Implemented by the host: onPreferenceClicked receives row taps, and onPreferenceChanged
     * receives "Yes" or "No" when a switch flips.
     */
    public interface PreferenceListener {
        void onPreferenceClicked(Model.Preference pref);
        void onPreferenceChanged(String name, String value);
    }
}
