/*
 * View callbacks for delivering the question list and reporting a saved date with its answer map.
 */
package com.prinevel.thun.specialdates.add;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.thun.specialdates.SpecialDatesView;

import java.util.HashMap;
import java.util.List;

public interface AddSpecialDateView extends SpecialDatesView {

    void showChallenges(List<StellarChallenges.Model.Challenge> challenges);

    void showDateAdded(HashMap<String, String> fields);
}
