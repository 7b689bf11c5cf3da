/*
 * Feeds a RecyclerView of choice rows for a challenge question, in one of three display modes and
 * with radio or check-box selection. getItemViewType gives type 1 to options flagged as other,
 * onCreateViewHolder inflates a layout and holder per mode and type, and onBindViewHolder paints
 * labels and selected state. Taps land in the holders' onClick methods, which update the shared
 * selectedPosition and selectedKeys, redraw every row and report to the SelectionListener. Edits
 * in an other field overwrite the shared otherText. Taps change no selection state until a
 * listener is set, since each onClick returns at once without one.
 */
package com.prinevel.challenge.ui.choice;

import it.thun.app.THUN.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.uikit.widget.StellarCheckedTextView;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<StellarChallenges.Model.Options> options;
    /**
     * Text typed in whichever other field changed last; one value shared by all rows, starting
     * empty.
     */
    private String otherText = "";
    DisplayMode displayMode;
    /**
     * Row labels used by LIST_VIEW binding, and used for the item count when options is null or
     * empty.
     */
    List<String> labels;
    /**
     * Position of the last tapped row, or NO_POSITION until a tap; radio rows and every LIST_VIEW
     * row show as checked only at this position.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private SelectionListener selectionListener;
    ChoiceType choiceType;
    /**
     * Selected positions stored as decimal strings, e.g. tapping row 3 adds "3"; binding parses
     * each one back with Integer.parseInt to mark rows.
     */
    private List<String> selectedKeys;
    /**
     * Cap on selectedKeys for check-box taps in ToggleViewHolder; a value of 0, the default, means
     * recordSelection applies no cap.
     */
    private int maxSelections;

    public MultipleChoiceAdapter(Context context, List<StellarChallenges.Model.Options> options, List<String> labels, DisplayMode displayMode, ChoiceType choiceType) {
        LayoutInflater.from(context);
        this.context = context;
        this.options = options;
        this.displayMode = displayMode;
        this.labels = labels;
        this.choiceType = choiceType;
        this.selectedKeys = new ArrayList<>();
    }

    public String getOtherText() {
        return otherText;
    }

    /**
     * Selection style; getKey gives its string form, radio_buttons or check_boxes.
     */
    public enum ChoiceType {
        RADIO_BUTTON("radio_buttons"),
        CHECK_BOX("check_boxes");

        private String key;

        ChoiceType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Chooses which layouts are inflated, and whether rows bind from labels (LIST_VIEW) or from
     * options (the two MULTISURVEY modes).
     */
    public enum DisplayMode {
        LIST_VIEW, MULTISURVEY_LIST_VIEW, MULTISURVEY_GRID_VIEW
    }

    @Override
    public int getItemCount() {
        // Options take precedence over labels; with both null or empty the list shows no rows.
        if (options != null && !options.isEmpty()) {
            return options.size();
        } else if (labels != null && !labels.isEmpty()) {
            return labels.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (options != null && !options.isEmpty()) {
            // Type 1 marks an option flagged as other, which gets a layout with a text field; with
            // no options every row is type 0.
            if (options.get(position).isOther()) {
                return 1;
            }
        }
        return 0;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * The plural form is chosen by maxSelections, and the same number fills the message, so a cap
     * of 3 picks the plural for 3 and shows 3.
     */
    protected void showMaxSelectionsToast() {
        String message = context.getResources().getQuantityString(R.plurals.max_selection_multiple_choice_message, maxSelections, maxSelections);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void setOtherText(String otherText) {
        this.otherText = otherText;
    }

    /**
     * Adds selectedPosition as a key unless a nonzero cap is reached. For example, with
     * maxSelections 2 and keys "0" and "4", a third tap only shows the toast. The size is checked
     * before adding, so the list never grows past a nonzero cap.
     */
    private void recordSelection(){
        if (selectedKeys.size() >= maxSelections && maxSelections != 0){
            showMaxSelectionsToast();
        }else {
            selectedKeys.add(Integer.toString(selectedPosition));
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This local shadows the field and holds this row's option; it stays null when the field
        // has no options.
        StellarChallenges.Model.Options options = null;
        if (this.options != null && !this.options.isEmpty()) {
            options = this.options.get(position);
        }

        switch (displayMode) {
            case LIST_VIEW:
                // LIST_VIEW reads its text from labels and shows one checked row from
                // selectedPosition, whatever the choice type.
                switch (holder.getItemViewType()) {
                    case 0:
                        ToggleViewHolder toggleViewHolder = (ToggleViewHolder) holder;
                        toggleViewHolder.toggleButton.setText(labels.get(position));
                        toggleViewHolder.toggleButton.setChecked(selectedPosition == position);
                        break;
                    case 1:
                        OthersToggleViewHolder othersToggleViewHolder = (OthersToggleViewHolder) holder;
                        othersToggleViewHolder.othersEditText.setHint(labels.get(position));
                        othersToggleViewHolder.toggleButton.setChecked(selectedPosition == position);
                        break;
                }
                break;

            case MULTISURVEY_GRID_VIEW:
                switch (holder.getItemViewType()) {
                    case 0:
                        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                        itemViewHolder.textView.setText(options.getLabel());
                        loadImage(context, itemViewHolder.imageView, options.getImageURL());
                        // The tag is set on every bind, null included, so a recycled view does not
                        // keep an others tag from an earlier row.
                        itemViewHolder.getItemView().setTag(options.isOther() ? "others" : null);
                        if (choiceType.equals(ChoiceType.RADIO_BUTTON)) {
                            if (selectedPosition == position) {
                                itemViewHolder.getItemView().setSelected(true);
                            } else {
                                itemViewHolder.getItemView().setSelected(false);
                            }
                        } else if (choiceType.equals(ChoiceType.CHECK_BOX)) {
                            // Cleared first because the holder may be recycled from a selected
                            // row, then marked selected if any stored key parses to this position.
                            itemViewHolder.getItemView().setSelected(false);
                            for (String select : selectedKeys) {
                                if (position == Integer.parseInt(select)) {
                                    itemViewHolder.getItemView().setSelected(true);
                                    break;
                                }
                            }
                        }
                        break;
                    case 1:
                        OthersViewHolder othersViewHolder = (OthersViewHolder) holder;
                        othersViewHolder.othersEditText.setHint(options.getLabel());

                        if (choiceType.equals(ChoiceType.RADIO_BUTTON)) {
                            othersViewHolder.getItemView().setSelected(selectedPosition == position);
                        } else if (choiceType.equals(ChoiceType.CHECK_BOX)) {
                            othersViewHolder.getItemView().setSelected(false);
                            for (String select : selectedKeys) {
                                if (position == Integer.parseInt(select)) {
                                    othersViewHolder.getItemView().setSelected(true);
                                    break;
                                }
                            }
                        }
                        break;
                }

                break;

            case MULTISURVEY_LIST_VIEW:
                switch (holder.getItemViewType()) {
                    case 0:
                        ToggleViewHolder toggleViewHolder = (ToggleViewHolder) holder;
                        toggleViewHolder.toggleButton.setText(options.getLabel());


                        // In list mode the check state lives on the toggle button, not on the row
                        // view as in the grid.
                        if (choiceType.equals(ChoiceType.RADIO_BUTTON)) {
                            toggleViewHolder.toggleButton.setChecked(selectedPosition == position);
                        } else if (choiceType.equals(ChoiceType.CHECK_BOX)) {
                            toggleViewHolder.toggleButton.setChecked(false);
                            for (String select : selectedKeys) {
                                if (position == Integer.parseInt(select)) {
                                    toggleViewHolder.toggleButton.setChecked(true);
                                    break;
                                }
                            }
                        }
                        break;
                    case 1:
                        OthersToggleViewHolder othersToggleViewHolder = (OthersToggleViewHolder) holder;
                        othersToggleViewHolder.othersEditText.setHint(options.getLabel());

                        if (choiceType.equals(ChoiceType.RADIO_BUTTON)) {
                            othersToggleViewHolder.toggleButton.setChecked(selectedPosition == position);
                        } else if (choiceType.equals(ChoiceType.CHECK_BOX)) {
                            othersToggleViewHolder.toggleButton.setChecked(false);
                            for (String select : selectedKeys) {
                                if (position == Integer.parseInt(select)) {
                                    othersToggleViewHolder.toggleButton.setChecked(true);
                                    break;
                                }
                            }
                        }

                        break;
                }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are inflated with attachToRoot false, because RecyclerView attaches the view
        // itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder vh = null;
        switch (displayMode) {
            case LIST_VIEW:

                // LIST_VIEW uses the same two layouts whatever the choice type.
                View view = inflater.inflate(viewType == 1 ? R.layout.stellar_layout_challenge_multiple_choice_others : R.layout.stellar_layout_challenge_multiple_choice_toggle_button, parent, false);
                vh = viewType == 1 ? new OthersToggleViewHolder(view) : new ToggleViewHolder(view);
                break;

            case MULTISURVEY_LIST_VIEW:
                int layout = R.layout.stellar_layout_challenge_multiple_choice_toggle_button;
                if(choiceType.equals(ChoiceType.RADIO_BUTTON)){
                    layout = viewType == 1 ? R.layout.stellar_layout_challenge_multiple_choice_others : R.layout.stellar_layout_challenge_multiple_choice_toggle_button;
                }else if(choiceType.equals(ChoiceType.CHECK_BOX)){
                    // Check-box rows get the multiple variants of the toggle and others layouts.
                    // The plain toggle layout remains when choiceType matches neither constant.
                    layout = viewType == 1 ? R.layout.stellar_layout_challenge_multiple_choice_multiple_others : R.layout.stellar_layout_challenge_multiple_choice_multiple_toggle_button;

                }
                View view1 = inflater.inflate(layout, parent, false);
                vh = viewType == 1 ? new OthersToggleViewHolder(view1) : new ToggleViewHolder(view1);
                break;

            case MULTISURVEY_GRID_VIEW:
                // Grid view types map to an image tile for regular options and a field tile for
                // the other option.
                switch (viewType) {
                    case 0:
                        View itemView = inflater.inflate(R.layout.grid_item_multiple_choice, parent, false);
                        vh = new ItemViewHolder(itemView);
                        break;
                    case 1:
                        View othersView = inflater.inflate(R.layout.grid_item_multiple_choice_field, parent, false);
                        vh = new OthersViewHolder(othersView);
                        break;
                }
                break;

            default:
                View defaultView = inflater.inflate(R.layout.stellar_layout_challenge_multiple_choice_toggle_button, parent, false);
                vh = new ItemViewHolder(defaultView);
                break;
        }

        return vh;
    }

    protected void loadImage(Context context, ImageView imageView, String imageUrl) {
        throw null;
    }

    /**
     * Row with a checkable text view; a tap anywhere on the row goes to onClick.
     */
    public class ToggleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public StellarCheckedTextView toggleButton;

        public ToggleViewHolder(View view) {
            super(view);
            toggleButton = view.findViewById(R.id.multiple_choice_toggle_button);
            view.setOnClickListener(this);
        }

        public View getItemView() {
            return itemView;
        }

        @Override
        public void onClick(View v) {
            if (selectionListener != null) {
                // Order matters: selectedPosition is set before notifyDataSetChanged so the rebind
                // marks the new row, and before the key update so the right key is toggled.
                selectedPosition = getLayoutPosition();
                notifyDataSetChanged();
                v.setSelected(true);
                selectionListener.onOptionChecked(v, getLayoutPosition(), false);
                // A key already present is removed, so tapping a chosen row again deselects it.
                // Radio taps add the key directly, while check-box taps go through recordSelection
                // and its cap. For example, with keys "1", a check-box tap on row 1 leaves the
                // keys empty.
                if (selectedKeys.contains(Integer.toString(selectedPosition))){
                    selectedKeys.remove(Integer.toString(selectedPosition));
                }else if(choiceType.equals(ChoiceType.RADIO_BUTTON)){
                    selectedKeys.add(Integer.toString(selectedPosition));
                }else if(choiceType.equals(ChoiceType.CHECK_BOX)){
                    recordSelection();
                }
            }
        }
    }

    /**
     * Grid tile for the other option: an ItemViewHolder tile with an EditText, whose tile clicks
     * follow ItemViewHolder.onClick.
     */
    public class OthersViewHolder extends ItemViewHolder {
        public EditText othersEditText;

        public OthersViewHolder(View view) {
            super(view);
            othersEditText = (EditText) view.findViewById(R.id.others_edit_text);
            othersEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit overwrites the shared otherText. If this tile is selected, the
                    // row is then reported again with isCustomEntry true, so the listener can pick
                    // up the new text.
                    setOtherText(s.toString());
                    if (itemView.isSelected()) {
                        selectionListener.onOptionChecked(itemView, getLayoutPosition(), true);
                    }
                }
            });
        }
    }

    public class OthersToggleViewHolder extends ToggleViewHolder {
        public EditText othersEditText;

        public OthersToggleViewHolder(View view) {
            super(view);
            othersEditText = (EditText) view.findViewById(R.id.others_edit_text);
            othersEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    setOtherText(s.toString());
                    // Here selection is read from the toggle button's state rather than from the
                    // row view.
                    if (toggleButton.isToggled()) {
                        selectionListener.onOptionChecked(itemView, getLayoutPosition(), true);
                    }
                }
            });
        }
    }

    /**
     * Grid tile with a label and an image; it is also the holder created by the default branch of
     * onCreateViewHolder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView;
        public ImageView imageView;

        public ItemViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.text_view_interest);
            imageView = (ImageView) view.findViewById(R.id.image_interest);
            view.setOnClickListener(this);
        }

        public View getItemView() {
            return itemView;
        }

        @Override
        public void onClick(View v) {
            if (selectionListener != null) {
                selectedPosition = getLayoutPosition();
                notifyDataSetChanged();
                selectionListener.onOptionChecked(v, getLayoutPosition(), false);
                // Unlike ToggleViewHolder, this toggles keys with no cap check, for both choice
                // types.
                if (selectedKeys.contains(Integer.toString(selectedPosition))){
                    selectedKeys.remove(Integer.toString(selectedPosition));
                }else{
                    selectedKeys.add(Integer.toString(selectedPosition));
                }
            }
        }
    }

    /**
     * Receives each tap with isCustomEntry false, and each edit of a selected other field with
     * isCustomEntry true.
     */
    public interface SelectionListener {
        void onOptionChecked(View view, int position, boolean isCustomEntry);
    }
}
