/*
 * Abstract base for one question page of the special-date flow. `onCreate` reads the "value"
 * default answer and the serialized "challenge" from the arguments and deserializes its response
 * setting. `onCreateView` inflates the subclass layout. `onViewCreated` fills in the question and
 * the trimmed heading, styles the answer hint if the layout has the answer views, and finally
 * calls `bindAnswer` with the default. Subclasses must therefore assign their own views before
 * calling super. `getAnswers` turns the subclass answer into a one-entry map keyed by the
 * challenge's internal name.
 */
package com.prinevel.thun.specialdates.question;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.corekit.models.StellarModule;

import app.util.ViewUtils;


import java.util.HashMap;
import java.util.Map;

public abstract class SpecialDateQuestionFragment extends Fragment {

    protected StellarChallenges.Model.Challenge challenge;
    protected String defaultAnswer;
    protected StellarChallenges.Model.SurveyResponseSetting responseSetting;

    @LayoutRes
    public abstract int getContentLayoutId();

    /**
     * For example, internal name "c_relationship" with answer "X" gives {"c_relationship":"X"},
     * while an empty or null answer gives an empty map.
     */
    public Map<String, String> getAnswers(){
        Map<String,String> answers = new HashMap<>();
        String answer = getAnswer();
        if(!TextUtils.isEmpty(getAnswer()))
            answers.put(challenge.getInternalName(), answer);

        return answers;
    }
    public abstract String getAnswer();
    public abstract void bindAnswer(String answer);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required in practice: `onViewCreated` reads `challenge` and
        // `responseSetting`, which are only set here.
        if(getArguments() != null) {
            defaultAnswer = getArguments().getString("value");
            challenge = (StellarChallenges.Model.Challenge) getArguments().getSerializable("challenge");
            responseSetting = StellarModule.Controller.deserialize(challenge.getResponseSettingJson(), StellarChallenges.Model.SurveyResponseSetting.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getContentLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView questionTextView = view.findViewById(R.id.question_text_view);
        questionTextView.setText(responseSetting.getQuestion());

        // A null or empty heading becomes ""; any other heading has surrounding whitespace
        // trimmed.
        String description = TextUtils.isEmpty(challenge.getHeading())?"":challenge.getHeading().trim();
        ViewUtils.setTextOrHide((TextView) view.findViewById(R.id.description_text_view), description);

        final TextView answerEditText = (TextView) view.findViewById(R.id.answer_edit_text);
        final TextInputLayout answerInputLayout = (TextInputLayout) view.findViewById(R.id.answer_text_input_layout);

        // Layouts without both the answer field and its input layout skip the hint styling.
        if(answerEditText != null && answerInputLayout != null) {
            // The hint starts in the hint color and switches to the label color on focus or when
            // text is entered. Nothing here switches it back.
            answerInputLayout.setDefaultHintTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_input_hint_text_color));

            answerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        answerInputLayout.setDefaultHintTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_input_label_text_color));
                    }
                }
            });

            answerEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        answerInputLayout.setDefaultHintTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_input_label_text_color));
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
        // Runs last, after the subclass views are assigned and the listeners are attached, so text
        // set by the default also triggers the label color.
        bindAnswer(defaultAnswer);
    }
}
