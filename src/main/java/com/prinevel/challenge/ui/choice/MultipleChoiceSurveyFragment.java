package com.prinevel.challenge.ui.choice;

import it.thun.app.THUN.R;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.core.util.AlertUtils;
import app.util.ImageLoader;
import app.util.ViewUtils;

import com.prinevel.challenge.core.StellarChallenges.Model;
import com.prinevel.challenge.core.StellarChallenges.Model.Definition;
import com.prinevel.challenge.core.StellarChallenges.Model.Options;
import com.prinevel.challenge.ui.ChallengeActionListener;
import com.prinevel.challenge.ui.TagsListener;
import com.prinevel.challenge.ui.challenge_base.BaseChallengeFragment;
import com.prinevel.challenge.ui.choice.MultipleChoiceAdapter.ChoiceType;
import com.prinevel.challenge.ui.choice.MultipleChoiceAdapter.DisplayMode;
import com.prinevel.corekit.models.StellarModule;

import androidx.core.view.ViewCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * MultipleChoiceSurveyFragment extending BaseChallengeFragment is a fragment for
 * multiple choice surveys.
 * It creates an adapter for list views and displays appropriate layout as per
 * the DisplayMode for the list.
 */
public class MultipleChoiceSurveyFragment extends BaseChallengeFragment
        implements MultipleChoiceAdapter
        .SelectionListener {

    /**
     * fields for holding the different data sources
     */
    protected boolean isDefinitionMode;
    protected Definition definition;
    protected List<String> surveyOptions;
    protected List<String> checkedOptionIds;
    protected List<Options> options;
    /**
     * list of CheckedTextViews that keeps track of answers that are checked
     */
    protected List<CheckedTextView> checkedViews = new ArrayList<>();
    protected List<String> selectedAnswers = new ArrayList<>();
    /**
     * TextView for displaying the questions
     */
    protected TextView questionText;
    protected TextView descriptionText;
    /**
     * ImageView for displaying the image url that may be specified in
     * payload
     */
    protected ImageView imageView;
    protected Button submitButton;
    protected String imageContentDescription;
    protected RecyclerView optionsList;
    protected MultipleChoiceAdapter adapter;
    protected TagsListener hostListener;
    protected ChallengeActionListener responseListener;
    protected Model.SurveyResponseSetting surveyResponseSetting;
    private int maxAnswers;

    /**
     * setupSubmitButton is called when the view is created to setup the submit button and its
     * click listener
     */
    private void setupSubmitButton(Button b) {
        b.setOnClickListener(new View.OnClickListener() { //when the button is clicked
            // a list of the selected answers will be returned to the host via TagsListener
            @Override
            public void onClick(View v) {

                // With nothing selected, an alert is shown and nothing is sent to the host.
                if (selectedAnswers.isEmpty()) {
                    AlertUtils.showAlertDialog(getActivity(), "",
                            getString(R.string
                                    .error_blank_multiple_choice_response),
                            true);
                } else {
                    // Passes the same list instance that later selections clear and refill.
                    hostListener.onTagsLoaded(selectedAnswers);
                }
            }
        });
    }

    /**
     * Checks the check-box key first and falls back to radio buttons for any other value,
     * including a missing list type.
     */
    private MultipleChoiceAdapter.ChoiceType resolveChoiceType() {
        if (MultipleChoiceAdapter.ChoiceType.CHECK_BOX.getKey().equals(definition.getListType())) {
            return MultipleChoiceAdapter.ChoiceType.CHECK_BOX;
        } else if (MultipleChoiceAdapter.ChoiceType.RADIO_BUTTON.getKey().equals(definition
                .getListType())) {
            return MultipleChoiceAdapter.ChoiceType.RADIO_BUTTON;
        } else {// if unknown choice type is specified, we use radiobutton as the default choice type
            return ChoiceType.RADIO_BUTTON;
        }
    }

    /**
     * evaluates the Definition to deterimine the layout for displaying the Options
     */
    private MultipleChoiceAdapter.DisplayMode resolveLayoutType() {
        // A single option with a non-empty image URL switches the whole list to a two-column grid.
        // An empty options list stays a plain list.
        MultipleChoiceAdapter.DisplayMode mode = DisplayMode.MULTISURVEY_LIST_VIEW;
        if (!options.isEmpty()) { //if any of the available Options has an image, will set the
            // view to grid view
            for (int i = 0; i < options.size(); i++) {
                if (!TextUtils.isEmpty(options.get(i).getImageURL())) {
                    mode = MultipleChoiceAdapter.DisplayMode.MULTISURVEY_GRID_VIEW;
                    break;
                }
            }
        }
        return mode;
    }

    /**
     * binds data to views using data in the {@link Definition}
     */
    private void bindDefinition(LayoutInflater inflater, Bundle savedInstanceState,
                                ViewGroup rootView) {
        // In definition mode the submit button stays hidden, because each change is pushed to
        // responseListener as it happens.
        submitButton.setVisibility(View.GONE);
        String question = definition.getQuestion();
        if (question == null || question.isEmpty()) {
            question = getString(R.string.no_question_available);
        }
        questionText.setText(question); //if no question is found, sets the question to
        // no_question_available ;

        //set up from definition
        maxAnswers = definition.getMaxNumberOfAnswer();
        options = definition.getOptions();
        //resolve layout type
        DisplayMode layoutMode = resolveLayoutType();
        ChoiceType choiceType = resolveChoiceType();
        // Definition options go in and the string answers are null. The response-setting branch
        // passes the reverse.
        adapter = createAdapter(getContext(), options, null, layoutMode,
                choiceType,
                maxAnswers);
        adapter.setSelectionListener(this);
        // resolveLayoutType only returns these two modes, so one branch always sets a layout
        // manager and the adapter.
        if (MultipleChoiceAdapter.DisplayMode.MULTISURVEY_GRID_VIEW.equals(layoutMode)) {
            GridLayoutManager llm = new GridLayoutManager(getContext(), 2);
            optionsList.setLayoutManager(llm);
            optionsList.setAdapter(adapter);
        } else if (MultipleChoiceAdapter.DisplayMode.MULTISURVEY_LIST_VIEW.equals(layoutMode)) {
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            optionsList.setLayoutManager(llm);
            optionsList.setAdapter(adapter);
        }

        String url = definition.getImageUrl();
        if (TextUtils.isEmpty(url)) { //if no image url is found sets the view to gone else loads
            // the image specified in the definition
            imageView.setVisibility(View.GONE);
        } else {
            ImageLoader.ImageRequest request = ImageLoader.with(getContext());
            request.load(url);
            request.into(imageView);
            imageView.setContentDescription(imageContentDescription);
        }
        if (descriptionText != null) {
            if (TextUtils.isEmpty(definition.getDescription())) {
                descriptionText.setVisibility(View.GONE);
            } else {
                descriptionText.setText(definition.getDescription());
            }
        }
    }

    @LayoutRes
    @Override
    public int getContentLayoutId() {
        return R.layout.stellar_layout_challenge_survey_multiple_choice;
    }

    //get the string resource corresponding to the current screen name
    @StringRes
    @Override
    public int getScreenName() {
        return R.string.screen_challenge_mutiple_choice_survey;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity wins over the parent fragment when both implement the interface. If neither
        // does, the listener stays null.
        if (getActivity() instanceof TagsListener) {
            hostListener = (TagsListener) getActivity();
        } else if (getParentFragment() instanceof TagsListener) {
            hostListener = (TagsListener) getParentFragment();
        }

        if (getActivity() instanceof ChallengeActionListener) {
            responseListener = (ChallengeActionListener) getActivity();
        } else if (getParentFragment() instanceof ChallengeActionListener) {
            responseListener = (ChallengeActionListener) getParentFragment();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The response JSON is deserialized in both modes, before the mode is known.
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container,
                savedInstanceState);

        //deserialize response json into a SurveyResponseSetting instance
        //used only in the cases where the question is derived from a SurveyResponseSetting instead
        // of a Definition
        surveyResponseSetting = StellarModule.Controller.deserialize(
                responseJson,
                Model.SurveyResponseSetting.class);
        //initializing all the interface elements of the MultipleChoiceSurveyFragment
        //front end components
        questionText = (TextView) rootView.findViewById(R.id.text_view);
        descriptionText = (TextView) rootView.findViewById(R.id.description_text_view);
        imageView = (ImageView) rootView.findViewById(R.id.image_view);
        optionsList = ViewUtils.findViewInView(rootView,
                R.id.multiple_choice_list);
        ViewCompat.setNestedScrollingEnabled(optionsList, false);
        // Both lookups require the fragment to have been given arguments.
        imageContentDescription = getArguments().getString("image_content_description");

        submitButton = (Button) rootView.findViewById(R.id.submit_button);
        setupSubmitButton(submitButton);

        //backend components
        checkedOptionIds = new ArrayList<>();

        //declaring and initializing isDefinitionMode variable
        //will be used throughout the challenge to decide when to use definition instead of
        // surveyresponseSetting
        Serializable obj = getArguments().getSerializable("multiple_response_key");
        // A Definition under "multiple_response_key" selects definition mode. Without one, the
        // deserialized SurveyResponseSetting drives the screen.
        definition = (Definition) obj;
        isDefinitionMode = definition != null;

        if (isDefinitionMode) { //use definition if it exists and surveyResponseSetting otherwise
            bindDefinition(inflater, savedInstanceState, rootView);

        } else {
            //set image
            String url = surveyResponseSetting.getImageUrl();
            if (url != null && !url.isEmpty()) {
                ImageLoader.ImageRequest request = ImageLoader.with(getActivity());
                request.load(url);
                request.into(imageView);
                imageView.setContentDescription(imageContentDescription);
            } else {
                imageView.setVisibility(View.GONE);
            }

            //set question
            String question = surveyResponseSetting.getQuestion();
            if (question == null || question.isEmpty()) {
                question = getString(R.string.no_question_available); //sets a default question if none is
                // found
            }
            questionText.setText(question);

            surveyOptions = surveyResponseSetting.getSurveyOptions();

            if (rootView != null) {
                adapter = createAdapter(getContext(), null, surveyOptions,
                        DisplayMode.LIST_VIEW, ChoiceType.RADIO_BUTTON, maxAnswers);
                adapter.setSelectionListener(this);

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                optionsList.setLayoutManager(layoutManager);
                optionsList.setAdapter(adapter);
            }

            //will not be needed if bindDefinition is used
            if (descriptionText != null) {
                descriptionText.setVisibility(View.GONE);
            }
        }

        return rootView;
    }


    /**
     * when a definition is used, saves the choice id of the selected answer in the
     * instance state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only definition mode stores a choice id, and the value is -1 when no option is checked.
        if (isDefinitionMode) {
            int checkedId = getCheckedOptionId(); //returns the current choice id of the Options
            outState.putInt("saved_id_instance_key", checkedId); //saves the choice id in latest state
        }
    }

    /**
     * fetches the id of the choice that is clicked and is checked, if none found returns -1
     */
    private int getCheckedOptionId() {
        // Position i in checkedViews is mapped to position i in options, so both lists must keep
        // the same order.
        for (int i = 0; i < checkedViews.size(); i++) {
            if (checkedViews.get(i).isChecked()) {
                return options.get(i).getId();
            }
        }
        return -1;
    }

    /**
     * @param context          context for the adapter
     * @param definitionOption a list of the Options provided by the definition
     * @param validAnswers     survey options used when no definition is present
     * @param listMode         display mode of the list
     * @param choiceType       type of choice - RADIOBUTTON for single selection and checkbox for
     *                         multiple selection
     * @param maxAnswers       maximum number of answers that may be selected, 0 for no limit
     */
    protected MultipleChoiceAdapter createAdapter(Context context,
                                                  List<Options> definitionOption,
                                                  List<String> validAnswers,
                                                  MultipleChoiceAdapter.DisplayMode listMode,
                                                  MultipleChoiceAdapter.ChoiceType choiceType,
                                                  int maxAnswers) {
        throw null;
    }

    @Override
    public void onOptionChecked(@NonNull View optionView, int index, boolean isChecked) {
        if (isDefinitionMode) {
            // The choice type is re-evaluated from the definition on every event rather than
            // cached.
            ChoiceType choiceType = resolveChoiceType();
            Options optio = options.get(index);
            String otherString = null;
            // The free text is read from the adapter only for an option flagged as other, and at
            // the moment of this event. Otherwise it stays null.
            if (optio.isOther()) {
                otherString = adapter.getOtherText();
            }
            //multipleResponse DEFINITION
            if (choiceType.equals(MultipleChoiceAdapter.ChoiceType.RADIO_BUTTON)) {
                // Radio mode reports just the toggled option id and ignores isChecked.
                responseListener.onActionSelected(definition.getId(),
                        optio.getId(),
                        otherString);
            } else if (choiceType.equals(MultipleChoiceAdapter.ChoiceType.CHECK_BOX)) {
                if (checkedOptionIds != null) {
                    // Ids are kept as decimal strings. A known id is first removed and then added
                    // back only when still checked, so unchecking drops it and the list never
                    // holds duplicates. Example: ["3","7"] with 3 unchecked gives ["7"].
                    if (checkedOptionIds.contains(Integer.toString(options.get(index).getId()))) {
                        checkedOptionIds.remove(Integer.toString(optio.getId()));
                        if (isChecked) {
                            checkedOptionIds.add(Integer.toString(optio.getId()));
                        }
                    } else {
                        // A new id is accepted only while fewer than maxAnswers are held, and 0
                        // means no limit. Example: maxAnswers 2 with ["3","7"] ignores a check on
                        // 9, but the listener below is still called.
                        if (isChecked && (checkedOptionIds.size() < maxAnswers || maxAnswers == 0)) {
                            checkedOptionIds.add(Integer.toString(optio.getId()));
                        }
                    }
                    // The host receives the whole current list on each change, not the delta. The
                    // other-option id is sent only when the toggled option is the other one, and
                    // -1 otherwise.
                    responseListener.onActionsLoaded(definition.getId(),
                            checkedOptionIds,
                            optio.isOther() ? optio.getId() : -1,
                            otherString);
                }
            }
        } else {
            // The list is cleared on every event, so response-setting mode holds at most one
            // answer. The answer is taken from the view's selected state, not from isChecked.
            selectedAnswers.clear();
            String selectedText;
            if (optionView.isSelected()) {
                selectedText = surveyOptions.get(index);
                selectedAnswers.add(selectedText);
            }
        }
    }

}
