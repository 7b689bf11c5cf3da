/*
 * Edits one special date answer. onCreate parses the challenge from the "challenge" JSON extra,
 * picks a question fragment for it, and passes the challenge and the current value to it as
 * fragment arguments. On back, the fragment's answer is compared with the starting value, and only
 * a differing answer is returned with RESULT_OK, as "id" (the internal name) and "value".
 */
package com.prinevel.thun.specialdates.fields;

import it.thun.app.THUN.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.thun.specialdates.SpecialDateData;
import com.prinevel.thun.specialdates.question.DateQuestionFragment;
import com.prinevel.thun.specialdates.question.MultipleChoiceQuestionFragment;
import com.prinevel.thun.specialdates.question.SpecialDateQuestionFragment;
import com.prinevel.thun.specialdates.question.TextQuestionFragment;

import app.shake.BaseShakeActivity;


public class UpdateFieldActivity extends BaseShakeActivity {

    private StellarChallenges.Model.Challenge challenge;
    private String originalValue;
    private SpecialDateQuestionFragment fieldFragment;

    private SpecialDateQuestionFragment createFragment(StellarChallenges.Model.Challenge challenge) {
        // The date check comes first, so the event date question always gets the date fragment
        // whatever its survey type. Otherwise "multiple_choice", in any letter case, picks the
        // multiple choice fragment and every other type picks the text one.
        StellarChallenges.Model.SurveyResponseSetting setting = parseSurveySetting(challenge);

        if (challenge.getInternalName().equalsIgnoreCase(SpecialDateData.eventDateKey)) {
            return new DateQuestionFragment();
        }
        if (setting.getQuestionType().equalsIgnoreCase("multiple_choice")) {
            return new MultipleChoiceQuestionFragment();
        } else {
            return new TextQuestionFragment();
        }
    }

    private StellarChallenges.Model.SurveyResponseSetting parseSurveySetting (StellarChallenges.Model.Challenge challenge) {
        // The response settings are stored as JSON on the challenge and are deserialized on each
        // call.
        return StellarModule.Controller.deserialize(challenge.getResponseSettingJson(), StellarChallenges.Model.SurveyResponseSetting.class);
    }

    @Override
    public void onBackPressed() {
        String answer = fieldFragment.getAnswer();

        // Override field stored value if there is a new one
        if (!originalValue.equalsIgnoreCase(answer)) {
            Intent intent = new Intent();
            intent.putExtra("id", challenge.getInternalName());
            intent.putExtra("value", answer);

            // The result has to be set before super.onBackPressed finishes the activity; without
            // it the caller sees the default result and ignores the edit.
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_date_field_update);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(getTitle());

        findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);
        findViewById(R.id.first_cloud).setVisibility(View.INVISIBLE);

        String challengeData = getIntent().getStringExtra("challenge");
        challenge = new Gson().fromJson(challengeData, StellarChallenges.Model.Challenge.class);
        originalValue = getIntent().getStringExtra("value");

        Bundle bundle = new Bundle();
        bundle.putSerializable("challenge", challenge);
        bundle.putString("value", originalValue);

        // The fragment is kept in a field because onBackPressed reads its answer.
        fieldFragment = createFragment(challenge);
        fieldFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fieldFragment);
        fragmentTransaction.commit();

    }
}
