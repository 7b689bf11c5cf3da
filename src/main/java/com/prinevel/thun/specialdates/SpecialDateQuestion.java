/*
 * Pairs a survey challenge with its question text and the current answer string. The constructor
 * deserializes the challenge's response-setting JSON to read the question. For the event-date
 * challenge it trims the answer to its date part.
 */
package com.prinevel.thun.specialdates;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.corekit.models.StellarModule;

public class SpecialDateQuestion {

    private String question;
    private StellarChallenges.Model.Challenge challenge;
    private String date;

    public SpecialDateQuestion(StellarChallenges.Model.Challenge challenge, String date) {
        this.date = date;
        this.challenge = challenge;
        StellarChallenges.Model.SurveyResponseSetting responseSetting = StellarModule.Controller.deserialize(challenge.getResponseSettingJson(), StellarChallenges.Model.SurveyResponseSetting.class);
        this.question = responseSetting.getQuestion();
        // The internal name is compared case-insensitively with the event-date key.
        if(challenge.getInternalName().equalsIgnoreCase(SpecialDateData.eventDateKey)) {
            // Keeps only the text before the first "T", so a "yyyy-MM-ddThh:mm:ss" value becomes
            // "yyyy-MM-dd", the form `SpecialDateData.parseDate` reads.
            this.date = date.split("T")[0];
        }
    }

    public StellarChallenges.Model.Challenge getChallenge() {
        return challenge;
    }

    public String getQuestion() {
        return question;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
