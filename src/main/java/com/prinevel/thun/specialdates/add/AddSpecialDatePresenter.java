/*
 * Loads the challenges that become the add-date questions, then saves submitted answers as a
 * special date stamped with the current time in seconds. The answers are kept in a field because
 * onProfileUpdated receives none, so submitAnswers must run before that callback for showDateAdded
 * to get them.
 */
package com.prinevel.thun.specialdates.add;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.thun.specialdates.SpecialDatesPresenter;

import java.util.HashMap;

public class AddSpecialDatePresenter extends SpecialDatesPresenter<AddSpecialDateView> {

    private HashMap<String, String> fields;

    @Override
    public void loadData() {
        loadChallenges();
    }

    @Override
    protected void onChallengesReceived(StellarChallenges.Model.Challenges challenges) {
        super.onChallengesReceived(challenges);
        getView().showChallenges(challenges.getChallenges());
        getView().onLoadSuccess();
    }

    public void submitAnswers(HashMap<String, String> answers) {
        this.fields = answers;
        String timestamp = currentTimestamp();
        saveSpecialDate(timestamp, answers);
    }

    @Override
    protected void onProfileUpdated() {
        super.onProfileUpdated();
        getView().showDateAdded(fields);
    }

    private String currentTimestamp() {
        // Integer division drops the fraction, e.g. 12345 ms becomes "12".
        long ts = System.currentTimeMillis() / 1000;
        return Long.valueOf(ts).toString();
    }
}
