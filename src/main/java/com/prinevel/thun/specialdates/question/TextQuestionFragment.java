/*
 * Free-text question page, used for the celebrator name. The answer is the field's raw text and
 * may be empty. The field capitalizes sentences and uses the person-name variation. The default
 * answer is written into the field when the base class calls `bindAnswer`.
 */
package com.prinevel.thun.specialdates.question;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;


public class TextQuestionFragment extends SpecialDateQuestionFragment {

    private EditText editText;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_specialdate_question_text;
    }

    @Override
    public String getAnswer() {
        // Returns the text untrimmed, so only an empty field counts as no answer in `getAnswers`.
        return editText.getText().toString();
    }

    @Override
    public void bindAnswer(String answers) {
        // Uses the `defaultAnswer` field rather than the parameter, which holds the same value
        // when called from the base class.
        editText.setText(defaultAnswer);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        editText = (EditText)view.findViewById(R.id.answer_edit_text);
        // The flags are combined with bitwise OR into a single input type.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        TextInputLayout layout = (TextInputLayout) view.findViewById(R.id.answer_text_input_layout);
        layout.setHint(getString(R.string.special_date_celebrator_hint));
        // Called after `editText` is assigned, because the base class calls `bindAnswer` at the
        // end of its `onViewCreated`.
        super.onViewCreated(view, savedInstanceState);
    }
}
