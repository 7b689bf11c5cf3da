/*
 * Question page whose answer is a date picked in a `DateEditText`. The latest date allowed is one
 * year after the moment the view is built. A non-empty default value is put into the field through
 * `setDate`, and an unset date is reported as an empty string.
 */
package com.prinevel.thun.specialdates.question;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.prinevel.thun.customViews.DateEditText;


import java.util.Calendar;

public class DateQuestionFragment extends SpecialDateQuestionFragment {

    private DateEditText dateEditText;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_specialdate_question_date;
    }

    @Override
    public String getAnswer() {
        // A null or empty date becomes "", which makes `getAnswers` leave this question out.
        String date = dateEditText.getCurrentDate();
        return TextUtils.isEmpty(date)? "" :date;
    }

    @Override
    public void bindAnswer(String answers) {
        // Empty or null defaults leave the field unset instead of passing them to `setDate`.
        if(TextUtils.isEmpty(answers)) return;//noop
        dateEditText.setDate(answers);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        dateEditText = (DateEditText)view.findViewById(R.id.answer_edit_text);
        TextInputLayout layout = (TextInputLayout) view.findViewById(R.id.answer_text_input_layout);
        layout.setHint(getString(R.string.special_date_hint));
        // The current time plus one year: a view built now accepts dates up to the same day and
        // time next year.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.YEAR, 1);
        dateEditText.setMaxDate(now.getTimeInMillis());
        // Runs after `dateEditText` is assigned, because the base `onViewCreated` ends by calling
        // `bindAnswer`, which uses it.
        super.onViewCreated(view, savedInstanceState);
    }
}
