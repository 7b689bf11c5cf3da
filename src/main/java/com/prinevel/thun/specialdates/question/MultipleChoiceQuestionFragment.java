/*
 * Question page that lists the survey options of the challenge's response setting in a
 * `RecyclerView` and allows exactly one choice. `ChoiceAdapter` keeps the selection as a list that
 * is cleared before each add, so it holds at most one option. The first element is the answer, or
 * "" when nothing is chosen. The selected row is marked as selected and shows white text, and the
 * other rows use the dark orange color. The default value is selected through `bindAnswer` once
 * the base class has set up the view.
 */
package com.prinevel.thun.specialdates.question;

import it.thun.app.THUN.R;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.uikit.widget.StellarCheckedTextView;


import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceQuestionFragment extends SpecialDateQuestionFragment {

    RecyclerView recyclerView;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_specialdate_question_multiple_choice;
    }

    public String getAnswer() {
        // Reads the answer from the adapter set in `onViewCreated`, so this must not run before
        // the view exists.
        return ((ChoiceAdapter)recyclerView.getAdapter()).getSelectedOption();
    }

    @Override
    public void bindAnswer(String answers) {
        // Empty defaults leave nothing selected. Otherwise `defaultAnswer` is selected, which is
        // the same value the base class passes in as `answers`.
        if(TextUtils.isEmpty(answers)) return;//noop
        ((ChoiceAdapter)recyclerView.getAdapter()).select(defaultAnswer);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.multiple_choice_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before super runs, since the base `onViewCreated` calls
        // `bindAnswer`, which selects on it. `responseSetting` was set in `onCreate`.
        recyclerView.setAdapter(new ChoiceAdapter(responseSetting.getSurveyOptions()));
        super.onViewCreated(view, savedInstanceState);
    }

    public class ChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<String> options;
        /**
         * Holds zero or one option, because both `select` and a row click clear it before adding.
         */
        List<String> selectedOptions= new ArrayList<>();
        /**
         * Captured when the first view holder is created and read in `onBindViewHolder` for
         * colors. This works because binding only follows creation.
         */
        Context context;

        public ChoiceAdapter(List<String> options) {
            this.options = options;
        }

        public String getSelectedOption() {
            return (selectedOptions.isEmpty()?"":selectedOptions.get(0));
        }

        /**
         * Stores the string as given, without checking it against `options`. An unknown value
         * highlights no row but is still returned by `getSelectedOption`.
         */
        public void select(String option){
            selectedOptions.clear();
            selectedOptions.add(option);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String val = options.get(position);
            ChoiceViewHolder viewHolder = (ChoiceViewHolder)holder;
            viewHolder.setLabel(val);

            // Selection is matched by string equality, so options with the same text are
            // highlighted together.
            viewHolder.itemView.setSelected(selectedOptions.contains(val));
            viewHolder.toggleButton.setTextColor(viewHolder.itemView.isSelected()?
                    ContextCompat.getColor(context, R.color.white):
                    ContextCompat.getColor(context, R.color.thunOrangeDark));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the chosen row does nothing, so once an option is picked the answer
                    // cannot go back to "".
                    if(selectedOptions.contains(val))
                        return;
                    selectedOptions.clear();
                    selectedOptions.add(val);
                    // The full rebind is needed so the previously selected row loses its
                    // highlight.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            this.context = parent.getContext();
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stellar_layout_challenge_multiple_choice_toggle_button, parent, false);
            ChoiceViewHolder viewHolder = new ChoiceViewHolder(view);
            return viewHolder;
        }
    }
    public class ChoiceViewHolder extends RecyclerView.ViewHolder {
        public StellarCheckedTextView toggleButton;

        public ChoiceViewHolder(View itemView){
            super(itemView);
            // The single text view a row uses for both its label and its highlight color.
            toggleButton = (StellarCheckedTextView) itemView.findViewById(R.id.multiple_choice_toggle_button);
        }
        public void setLabel(String label){
            toggleButton.setText(label);
        }
    }
}
