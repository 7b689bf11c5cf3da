/*
 * Collects a free-text survey answer, with the question, image and description filled either from
 * a Definition in the arguments or from survey settings deserialized from responseJson. A
 * ResultListener is found in onAttach on the host activity, or else on the parent fragment. One
 * TextWatcher serves both modes. In definition mode it sends the whole text to that listener on
 * every change. Otherwise it checks the text for being empty or too long and shows errors on the
 * field. onCreateView sets the mode and, in settings mode, the limit before it attaches the
 * watcher as its last step.
 */
package com.prinevel.challenge.ui.choice;

import it.thun.app.THUN.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.util.ImageLoader;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.ui.ResultListener;
import com.prinevel.challenge.ui.challenge_base.BaseChallengeFragment;
import com.prinevel.corekit.models.StellarModule;

import java.io.Serializable;

public class TextSurveyFragment extends BaseChallengeFragment {

    /**
     * field for holding the question and answer field data text field for displaying the questions
     */
    protected EditText answerEditText;
    protected TextView questionText;
    protected TextView descriptionText;
    /**
     * true when a Definition was passed in the arguments
     */
    protected boolean isDefinitionMode;
    protected ImageView imageView;
    private StellarChallenges.Model.Definition definition;
    private StellarChallenges.Model.SurveyResponseSetting surveyResponseSetting;
    /**
     * Replaced only on the settings path. A value of 0 or less turns the length check off, because
     * the check requires maxCharacters > 0.
     */
    private int maxCharacters = 100;
    private ResultListener textListener;
    /**
     * The watcher is created with the fragment but reads isDefinitionMode and maxCharacters each
     * time it fires, so the values set later in onCreateView take effect.
     */
    protected TextWatcher textWatcher =
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (isDefinitionMode) {
                        // The full current text is sent, not the change. Typing "ab" reports "a"
                        // and then "ab", so the host's last value is always the whole answer.
                        textListener.onResult(definition.getId(), s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Validation runs only without a Definition, and only after an edit; an
                    // untouched field shows no empty-response error.
                    if (!isDefinitionMode) {
                        if (TextUtils.isEmpty(s.toString())) {
                            answerEditText.setError(getString(R.string.error_empty_response));
                        } else if (maxCharacters > 0 && s.toString().length() > maxCharacters) {
                            answerEditText
                                    .setError(
                                            getString(R.string.error_max_char_response) + " " +
                                                    maxCharacters);
                        } else {
                            // Clearing the error once the text is valid again removes any message
                            // left by an earlier check.
                            answerEditText.setError(null);
                        }
                    }
                }
            };

    @Override
    public int getContentLayoutId() {
        return R.layout.stellar_fragment_survey_text;
    }

    //get the string resource corresponding to the current screen name
    @StringRes
    @Override
    public int getScreenName() {
        return R.string.screen_challenge_text_survey;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof ResultListener) {
            textListener = (ResultListener) getActivity();
        } else if (getParentFragment() instanceof ResultListener) {
            textListener = (ResultListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container,
                savedInstanceState);

        imageView = (ImageView) rootView.findViewById(R.id.image_view);
        answerEditText = (EditText) rootView.findViewById(R.id.text_survey_edit_text);

        questionText = (TextView) rootView.findViewById(R.id.text_view);
        descriptionText = (TextView) rootView.findViewById(R.id.description_text_view);

        Serializable serializableExtra = getArguments()
                .getSerializable("multiple_response_key");
        definition = (StellarChallenges.Model.Definition) serializableExtra;
        // This is read here and on every text change, so it must be set before the watcher is
        // attached.
        isDefinitionMode = definition != null;
        String imageContentDescription = getArguments().getString("image_content_description");

        if (isDefinitionMode) {

            String question = definition.getQuestion();
            if (question == null || question.isEmpty()) {
                question = getString(R.string.no_question_available);
            }
            questionText.setText(question);

            String url = definition.getImageUrl();
            if (TextUtils.isEmpty(url)) {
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

            // keep the parent from intercepting touch events on the answer field
            answerEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

        } else {

            // Unlike the rating screen, this screen deserializes the settings only when no
            // Definition is present.
            surveyResponseSetting = StellarModule.Controller
                    .deserialize(responseJson, StellarChallenges
                            .Model.SurveyResponseSetting.class);
            String pictureURL = surveyResponseSetting.getImageUrl();

            if (pictureURL != null && !pictureURL.isEmpty()) {
                ImageLoader.ImageRequest request = ImageLoader.with(getContext());
                request.load(pictureURL);
                request.into(imageView);
                imageView.setContentDescription(imageContentDescription);
            } else {
                imageView.setVisibility(View.GONE);
            }

            String question = surveyResponseSetting.getQuestion();
            if (question == null || question.isEmpty()) {
                question = getString(R.string.no_question_available);
            }
            questionText.setText(question);

            // The limit comes only from the settings; definition mode keeps the default of 100,
            // which it never checks.
            maxCharacters = surveyResponseSetting.getMaximumNumberOfCharacters();

            if (descriptionText != null) {
                descriptionText.setVisibility(View.GONE);
            }
        }

        // Attaching the watcher last means that no callback fires during binding; the first report
        // or validation happens on the user's first edit.
        answerEditText.addTextChangedListener(textWatcher);
        return rootView;
    }
}
