/*
 * Supplies one question fragment per challenge to the add-date pager and remembers each fragment
 * it hands out by position. The activity relies on that map to check the current page's answer and
 * to merge all answers for submission, so a position only counts once the pager has instantiated
 * it.
 */
package com.prinevel.thun.specialdates.add;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.thun.specialdates.SpecialDateData;
import com.prinevel.thun.specialdates.question.DateQuestionFragment;
import com.prinevel.thun.specialdates.question.MultipleChoiceQuestionFragment;
import com.prinevel.thun.specialdates.question.SpecialDateQuestionFragment;
import com.prinevel.thun.specialdates.question.TextQuestionFragment;

import java.util.HashMap;
import java.util.List;

public class SpecialDatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Filled by instantiateItem rather than getItem, so it also holds fragments the superclass
     * reuses or restores instead of creating.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private List<StellarChallenges.Model.Challenge> challenges;

    public SpecialDatePagerAdapter(FragmentManager fm, List<StellarChallenges.Model.Challenge> challenges) {
        super(fm);
        this.challenges = challenges;
    }

    @Override
    public int getCount() {
        return challenges.size();
    }

    @Override
    public Fragment getItem(int position) {
        StellarChallenges.Model.Challenge challenge = challenges.get(position);

        Bundle arguments = new Bundle();
        // Every fragment type gets the whole challenge under the "challenge" key.
        arguments.putSerializable("challenge", challenge);

        StellarChallenges.Model.SurveyResponseSetting responseSetting = StellarModule.Controller
                .deserialize(challenge.getResponseSettingJson(), StellarChallenges.Model.SurveyResponseSetting.class);

        SpecialDateQuestionFragment descriptionFragment;
        // A challenge whose internal name matches the event date key, ignoring case, always gets a
        // date question whatever its response settings say; other challenges are split on the
        // deserialized question type.
        if(challenge.getInternalName().equalsIgnoreCase(SpecialDateData.eventDateKey) ) {
            descriptionFragment = new DateQuestionFragment();
        }
        else if(responseSetting.getQuestionType().equalsIgnoreCase("multiple_choice") )
        {
            descriptionFragment = new MultipleChoiceQuestionFragment();
        }
        else {
            descriptionFragment = new TextQuestionFragment();
        }
        descriptionFragment.setArguments(arguments);
        return descriptionFragment;
    }

    public SpecialDateQuestionFragment getQuestionFragment(int index) {
        // Returns null for a position the pager has not instantiated yet.
        return (SpecialDateQuestionFragment) fragments.get(index);
    }

    public HashMap<String, String> collectAnswers() {
        HashMap<String, String> answers = new HashMap<>();
        // SparseArray keys are visited in ascending position order, so if two pages return the
        // same answer key, the later page's value wins in the merged map.
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            SpecialDateQuestionFragment fragment = (SpecialDateQuestionFragment) fragments.get(key);
            answers.putAll(fragment.getAnswers());
        }
        return answers;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns an existing fragment when it has one and otherwise builds one
        // through getItem; either way the result is recorded under its position.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, createdFragment);
        return createdFragment;
    }
}
