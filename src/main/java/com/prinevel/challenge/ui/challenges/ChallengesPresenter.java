/*
 * Fetches challenge pages with optional sort type, sort direction and category, filters each page
 * through ChallengeUtils, and passes the result to the view. loadData and refreshData fetch page
 * 1, and loadPage fetches later pages. All three share one listener. That listener uses the base
 * class's loading and refreshing state to decide whether a reply replaces the list or is appended.
 */
package com.prinevel.challenge.ui.challenges;

import android.content.Context;
import android.text.TextUtils;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.challenge.core.StellarChallenges.ChallengesReceivedListener;
import com.prinevel.challenge.core.StellarChallenges.Model;
import com.prinevel.challenge.ui.ChallengeUtils;
import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.uikit.widget.list.EndlessListPresenter;

import app.util.TextFormatter;

import java.util.List;

public class ChallengesPresenter<T extends ChallengesView> extends EndlessListPresenter<T> {


  private Context context;
  private String sortType;
  private String sortDirection;
  private String categoryFilter;

  /**
   * A success while loading more appends; any other success replaces the list, and a null response
   * is ignored. Failures are checked for refreshing first, then for loading more, and otherwise
   * treated as an initial load failure.
   */
  protected ChallengesReceivedListener challengesListener = new ChallengesReceivedListener() {
    @Override
    public void success(Model.Challenges response) {
      if (response != null) {
        if (isLoading()) {
          onLoadMoreSuccess(response);
        } else {
          onRefreshSuccess(response);
        }
      }
    }

    @Override
    public void failure(String reason) {
      if (isRefreshing()) {
        onRefreshFailed(reason);
      } else if (isLoading()) {
        failLoadMore(reason);
      } else {
        onLoadFailed(reason);
      }
    }
  };

  /**
   * An empty sort type or direction leaves the field null rather than storing an empty string.
   */
  public ChallengesPresenter(Context context, String sortType, String sortDirection) {
    this.context = context;
    if (!TextUtils.isEmpty(sortType)) {
      this.sortType = sortType;
    }
    if (!TextUtils.isEmpty(sortDirection)) {
      this.sortDirection = sortDirection;
    }
  }

  public ChallengesPresenter(Context context, String filter, String sortType, String sortDirection) {
    this.context = context;
    this.categoryFilter = filter;
    if (!TextUtils.isEmpty(sortType)) {
      this.sortType = sortType;
    }
    if (!TextUtils.isEmpty(sortDirection)) {
      this.sortDirection = sortDirection;
    }
  }

  @Override
  public void loadPage(int pageToLoad) {
    // The base class is notified before the request is sent; the listener's isLoading branch
    // depends on the state the base class keeps.
    super.loadPage(pageToLoad);
    if (TextFormatter.isEmpty(categoryFilter)) {
      StellarChallenges.getChallenges(true, pageToLoad, sortType, sortDirection, challengesListener);
    } else {
      StellarChallenges.getChallenges(true, pageToLoad, sortType, sortDirection, categoryFilter, challengesListener);
    }
  }

  @Override
  public void failLoadMore(String reason) {
    super.failLoadMore(reason);
    getView().showLoadError(reason);
  }

  @Override
  public void onLoadMoreSuccess(StellarData data) {
    super.onLoadMoreSuccess(data);
    Model.Challenges challenges = (Model.Challenges) data;
    List<Model.Challenge> filteredChallenges = ChallengeUtils.filterChallenges(context, challenges.getChallenges());
    // The total comes from the server and is not reduced by filtering. For example, a page of 10
    // with 3 filtered-out challenges shows 7 rows, while the total stays as reported.
    getView().appendChallenges(filteredChallenges, challenges.getTotalEntries());
  }

  /**
   * Fetches page 1 without calling the base method, unlike refreshData and loadPage.
   */
  @Override
  public void loadData() {
    if (TextFormatter.isEmpty(categoryFilter)) {
      StellarChallenges.getChallenges(true, 1, sortType, sortDirection, challengesListener);
    } else {
      StellarChallenges.getChallenges(true, 1, sortType, sortDirection, categoryFilter, challengesListener);
    }
  }

  @Override
  public void onRefreshFailed(String message) {
    super.onRefreshFailed(message);
    getView().showRefreshError(message);
  }

  @Override
  public void onRefreshSuccess(StellarData data) {
    super.onRefreshSuccess(data);
    Model.Challenges challenges = (Model.Challenges) data;
    List<Model.Challenge> filteredChallenges = ChallengeUtils.filterChallenges(context, challenges.getChallenges());
    getView().showChallenges(filteredChallenges, challenges.getTotalEntries());
  }

  @Override
  public void refreshData() {
    super.refreshData();
    if (TextFormatter.isEmpty(categoryFilter)) {
      // Uses refreshChallenges rather than getChallenges, with the same page, sort and category
      // arguments as loadData.
      StellarChallenges.refreshChallenges(true, 1, sortType, sortDirection, challengesListener);
    } else {
      StellarChallenges.refreshChallenges(true, 1, sortType, sortDirection, categoryFilter, challengesListener);
    }
  }
}
