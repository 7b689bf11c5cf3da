/*
 * A multiple-choice survey screen that keeps its parent's behaviour but supplies its own adapter,
 * so each option is drawn as a grid card. The adapter reads sizes, colours, fonts and the
 * localized yes and no words once, in its constructor. On each bind it first lets the parent fill
 * the views and then restyles them. Options titled yes or no (ignoring case) get bold capitalised
 * text on their own card colours, other options get regular text on the default card, and the
 * item's selected state decides the final text and check colours. The others row and other toggle
 * rows only get colours that follow their toggle state.
 */
package com.prinevel.thun.multichoice;

import it.thun.app.THUN.R;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.choice.MultipleChoiceAdapter;
import com.prinevel.challenge.ui.choice.MultipleChoiceSurveyFragment;
import com.prinevel.uikit.widget.StellarCheckedTextView;


import java.util.List;

/**
 * Custom MultipleChoiceSurveyFragment that shows its options as grid items,
 * with own card colors for the Yes and No options.
 */
public class ChoiceGridFactory extends MultipleChoiceSurveyFragment {


    /**
     * Hands the parent's arguments to the grid adapter, so every option row is bound through its
     * restyling code instead of the parent's plain one.
     */
    @Override
    protected MultipleChoiceAdapter createAdapter(Context context, List<StellarChallenges.Model.Options> option, List<String> choiceKeys, MultipleChoiceAdapter.DisplayMode displayMode, MultipleChoiceAdapter.ChoiceType choiceType, int maxColumnSize) {
        return new GridOptionsAdapter(context, option, choiceKeys, displayMode, choiceType);

    }

    /**
     * Custom adapter for Grid Layout
     */
    private static class GridOptionsAdapter extends MultipleChoiceAdapter {

        /**
         * Style values for ordinary options and empty rows. They are read once here so that
         * binding does not look up resources for every row.
         */
        private final float normalTextSize;
        private final int normalTextColor;
        private final int defaultCardColor;
        private final Typeface regularFont;
        /**
         * Style values used for options whose title is the yes or no word.
         */
        private final float yesNoTextSize;
        private final int yesNoTextColor;
        private final Typeface boldFont;
        private final int yesBackgroundColor;
        private final int noBackgroundColor;
        /**
         * The localized yes and no words in lower case, compared with lower-cased option titles;
         * for example, titles "Yes" and "YES" both match "yes".
         */
        private final String yesText;
        private final String noText;
        private Context context;
        /**
         * Kept so each bind can pick the single-select or the multi-select check mark drawable.
         */
        private ChoiceType answerType;



        public GridOptionsAdapter(@NonNull Context context, @NonNull List<StellarChallenges.Model.Options> options,
                                  @NonNull List<String> optionsIndices, @NonNull DisplayMode displayMode,
                                  @NonNull ChoiceType choiceType) {
            super(context, options, optionsIndices, displayMode, choiceType);

            // getDimension already returns pixels, which is why onBindViewHolder sets sizes with
            // COMPLEX_UNIT_PX rather than letting the value be scaled a second time.
            normalTextSize = context.getResources().getDimension(R.dimen.grid_item_normal_text_size);
            normalTextColor = context.getResources().getColor(R.color.thunOrangeDark);
            defaultCardColor = context.getResources().getColor(R.color.white);
            regularFont = ResourcesCompat.getFont(context, R.font.raleway_regular);

            yesNoTextSize = context.getResources().getDimension(R.dimen.grid_item_yesno_text_size);
            yesNoTextColor = context.getResources().getColor(R.color.white);
            yesBackgroundColor = context.getResources().getColor(R.color.earn_multichoice_yes_bg_color);
            noBackgroundColor = context.getResources().getColor(R.color.earn_multichoice_no_bg_color);
            boldFont = ResourcesCompat.getFont(context, R.font.raleway_bold);
            yesText = context.getString(R.string.yes).toLowerCase();
            noText = context.getString(R.string.no).toLowerCase();
            this.context = context;
            answerType = choiceType;

        }

        @Override
        protected void loadImage(Context context, ImageView optionLogo, String imagePath) {
            // A null or empty path hides the logo so the card holds only text. Visibility is set
            // in both branches because a recycled view may still be hidden from an earlier row.
            if (TextUtils.isEmpty(imagePath)) {
                optionLogo.setVisibility(View.GONE);
            } else {
                optionLogo.setVisibility(View.VISIBLE);
                ImageLoader.ImageRequest imageRequest = ImageLoader.with(context);
                imageRequest.load(imagePath);
                imageRequest.into(optionLogo);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The parent binds first, so the text view already holds the option title read below.
            super.onBindViewHolder(holder, position);
            if (holder instanceof ItemViewHolder) {

                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                TextView text = itemHolder.textView;
                CardView cardView = (CardView) itemHolder.itemView.findViewById(R.id.grid_item_container);
                /*
                 * custom grid option view
                 * 1. Grid for Yes/No options
                 * 2. Grid with options Text as well as Optional OptionId Image.
                 */
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, yesNoTextSize);
                // Yes/No styling is applied by default and undone in the fallback branch. Every
                // property is set on each bind because recycled holders keep the previous row's
                // style.
                text.setTextColor(yesNoTextColor);
                text.setTypeface(text.getTypeface(), Typeface.BOLD);
                text.setAllCaps(true);
                text.setTypeface(boldFont);

                // Empty titles hide the text and keep the default card; otherwise the lower-cased
                // title picks the yes colour, the no colour, or the fallback style.
                String optionTitle = text.getText().toString();
                text.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(optionTitle)) {
                    text.setVisibility(View.GONE);
                    cardView.setCardBackgroundColor(defaultCardColor);
                } else if (optionTitle.toLowerCase().equals(yesText)) {
                    //Change card background for yes option button.
                    cardView.setCardBackgroundColor(yesBackgroundColor);
                } else if (optionTitle.toLowerCase().equals(noText)) {
                    //Change card background for no option button.
                    cardView.setCardBackgroundColor(noBackgroundColor);
                } else {
                    //Fallback styling for any other option

                    cardView.setCardBackgroundColor(defaultCardColor);
                    // The fallback resets size, colour, weight, caps and font to the ordinary
                    // option style, replacing the Yes/No defaults set above.
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                    text.setTextColor(normalTextColor);
                    text.setTypeface(text.getTypeface(), Typeface.NORMAL);
                    text.setAllCaps(false);
                    text.setTypeface(regularFont);
                }

                // RADIO_BUTTON gets the grid check selector; any other choice type gets the
                // multiple-selection selector.
                boolean isRadioButton = answerType.equals(ChoiceType.RADIO_BUTTON);
                AppCompatCheckedTextView checkMarkView = itemHolder.getItemView().findViewById(R.id.check_image_view);
                checkMarkView.setCheckMarkDrawable(isRadioButton ? R.drawable.check_selector_grid : R.drawable.check_multiple_selector);
                // The item view's selected flag drives both the check mark and the colours set
                // below.
                boolean selected = itemHolder.getItemView().isSelected();
                checkMarkView.setChecked(selected);
                // use to change the background and text color of grid layout
                text.setBackgroundColor(selected ? ContextCompat.getColor(context, R.color.thunTeal) : ContextCompat.getColor(context, R.color.white));
                // Applied last, so these colours override the text colour chosen above: a selected
                // row gets white text on teal, an unselected one dark orange text on white,
                // whatever its title.
                text.setTextColor(selected ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.thunOrangeDark));

            } else if (holder instanceof OthersToggleViewHolder) {
                /**
                 * Custom styling for the others option
                 */
                OthersToggleViewHolder othersHolder = (OthersToggleViewHolder) holder;
                // The row's selection and whether the edit field accepts input both follow the
                // toggle.
                othersHolder.getItemView().setSelected(othersHolder.toggleButton.isToggled());
                othersHolder.othersEditText.setEnabled(othersHolder.toggleButton.isToggled());
                // The edit field's hint becomes the toggle's label and is then cleared from the
                // field, so the prompt appears only on the toggle.
                othersHolder.toggleButton.setText(othersHolder.othersEditText.getHint());
                othersHolder.othersEditText.setHint(null);
                StellarCheckedTextView othersToggle = othersHolder.toggleButton;
                othersToggle.setTextColor(othersToggle.isToggled() ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.thunOrangeDark));

                View dividerView = othersHolder.itemView.findViewById(R.id.divider);
                // The divider takes the darker grey while the toggle is on.
                dividerView.setBackgroundColor(othersHolder.toggleButton.isToggled() ? ContextCompat.getColor(context, R.color.thunGray006E72) : ContextCompat.getColor(context, R.color.thunGray));

            } else if (holder instanceof ToggleViewHolder) {
                // Any other toggle row only mirrors its toggle into the selected flag and the text
                // colour.
                ToggleViewHolder allHolder = (ToggleViewHolder) holder;
                allHolder.getItemView().setSelected(allHolder.toggleButton.isToggled());
                StellarCheckedTextView toggle = allHolder.toggleButton;
                toggle.setTextColor(toggle.isToggled() ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.thunOrangeDark));
            }
        }
    }



}
