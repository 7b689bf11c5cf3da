/*
 * Callbacks a ResponsesPresenter drives: a first-load or refresh result and a next-page result,
 * each with the filtered list and the server's total, plus a failure message for each of the two
 * cases.
 */
package com.prinevel.challenge.ui.responses;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.uikit.widget.list.EndlessListView;

import java.util.List;

public interface ResponsesView extends EndlessListView {

    void onResponsesReceivedSuccess(List<StellarChallenges.Model.Response> responses, int totalEntries);

    void onResponsesLoadMoreSuccess(List<StellarChallenges.Model.Response> responses, int totalEntries);

    void onResponsesReceivedFailure(String message);

    void onResponsesLoadMoreFailure(String message);
}
