/*
 * Defines what a challenge list screen must show: a replaced first page or appended later pages,
 * each with the total entry count, and refresh or load errors.
 */
package com.prinevel.challenge.ui.challenges;

import com.prinevel.challenge.core.StellarChallenges.Model;
import com.prinevel.uikit.widget.list.EndlessListView;

import java.util.List;

public interface ChallengesView extends EndlessListView {

    void showRefreshError(String message);

    void showLoadError(String message);

    void showChallenges(List<Model.Challenge> challengesList, int totalEntries);

    void appendChallenges(List<Model.Challenge> challengesList, int totalEntries);
}
