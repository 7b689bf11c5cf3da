/*
 * Shows a paged, endless list of challenges, optionally limited to one category read from the
 * fragment arguments. The presenter built in createPresenter fetches pages. It calls
 * showChallenges for the first page or a refresh, and appendChallenges for later pages. A row tap
 * records the chosen row and opens the challenge detail screen with request code 1214. When that
 * screen returns RESULT_OK, onActivityResult asks the presenter to reload. The recorded row also
 * supplies the thumbnail view and image URL for the shared-element transition.
 */
package com.prinevel.challenge.ui.challenges;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.challenge.core.StellarChallenges.Model.Challenge;
import com.prinevel.challenge.ui.ChallengeListAdapter;
import com.prinevel.challenge.ui.ChallengeListAdapter.ItemClickListener;
import com.prinevel.uikit.widget.DividerItemDecoration;
import com.prinevel.uikit.widget.list.EndlessListFragment;

import java.util.List;

import app.sdk.ActionIntents;
import sdk.analytics.tracking.AnalyticsTracker.ActivityScreenListener;

public class ChallengesFragment
    extends EndlessListFragment<ChallengeListAdapter, ChallengesView, ChallengesPresenter<ChallengesView>>
    implements ChallengesView, ActivityScreenListener {

  protected ChallengeListAdapter adapter;
  protected ItemClickListener itemClickListener;

  /**
   * Set by the item click listener and read by captureSharedElementValues and
   * getSharedElementViews, so both hold the last tapped row.
   */
  protected Challenge selectedChallenge;
  protected View selectedView;

  private Context context;
  private String categoryFilter;

  @Override
  protected void captureSharedElementValues(Intent intent) {
    // Relies on a row having been tapped first; selectedChallenge is null until then.
    intent.putExtra("shared_element_challenge_image", selectedChallenge.getThumbImageUrl());
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.stellar_fragment_stellar_list;
  }

  /**
   * Retrieves the {@link RecyclerView.ItemDecoration} to add to the list.<br /><br /> The default implementation uses {@link DividerItemDecoration} with the {@link Drawables#line_divider}
   * drawable.<br /><br /> If a {@code null} value is returned, no decoration will be applied.
   *
   * @return an {@link RecyclerView.ItemDecoration} to add to the list.
   */
  protected RecyclerView.ItemDecoration getRecyclerViewItemDecoration() {
    return new DividerItemDecoration(getActivity(), R.drawable.line_divider);
  }

  @Override
  public int getScreenName() {
    return R.string.screen_challenges_available_list;
  }

  @Override
  protected View[] getSharedElementViews() {
    if (selectedView == null) {
      return null;
    }

    return new View[] { selectedView.findViewById(R.id.thumb_image_view) };
  }

  @Override
  public void showChallenges(List<Challenge> challenges, int totalEntries) {
    setListTotalEntries(totalEntries);

    // The adapter, its empty-list message and the divider are set up only on the first result.
    // Later full loads clear and refill the same adapter, so the decoration is added once.
    if (adapter == null) {
      adapter = createAdapter(challenges);
      adapter.setCustomEmptyMessageResource(R.string.empty_challenges);
      mListView.setAdapter(adapter);

      RecyclerView.ItemDecoration decoration = getRecyclerViewItemDecoration();

      if (decoration != null) {
        mListView.addItemDecoration(decoration);
      }
    } else {
      adapter.clear();
      adapter.addAll(challenges);
    }
  }

  @Override
  public void appendChallenges(List<Challenge> challenges, int totalEntries) {
    setListTotalEntries(totalEntries);
    // Appending before any first page has built the adapter only logs, and the page is not shown.
    if (adapter != null) {
      adapter.addAll(challenges);
    } else {
      Log.e("ChallengesList", "ERROR: Challenges Adapter == NULL during Append!");
    }
  }

  @Override
  public void showRefreshError(String reason) {

  }

  @Override
  public void showLoadError(String reason) {

  }

  @Override
  protected ChallengesPresenter createPresenter() {
    String sortType = getResources().getString(R.string.challenge_sort_type);
    String sortDir = getResources().getString(R.string.challenge_sort_dir);
    // categoryFilter is assigned only in onCreateView, so the filtered constructor is used only if
    // the presenter is created after that point. An empty or null filter gives the unfiltered
    // list.
    if (TextUtils.isEmpty(categoryFilter)) {
      return new ChallengesPresenter(getActivity(), sortType, sortDir);
    } else {
      return new ChallengesPresenter(getActivity(), categoryFilter, sortType, sortDir);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 1214 is the request code used by the item click listener. Only a detail screen opened from
    // this list that finishes with RESULT_OK triggers a refresh.
    if (requestCode == 1214 && resultCode == Activity.RESULT_OK) {
      getPresenter().refreshData();
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Kept for the click listener, which builds the detail intent from it.
    this.context = context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created here so it exists before showChallenges hands it to the first adapter.
    itemClickListener = createItemClickListener();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    Bundle args = getArguments();

    if (args != null) {
      categoryFilter = args.getString("category_filter");
    }

    return view;
  }

  /**
   * Subclasses can override this to use another adapter; it receives the listener created in
   * onCreate.
   */
  protected ChallengeListAdapter createAdapter(List<Challenge> challenges) {
    return new ChallengeListAdapter(challenges, itemClickListener);
  }

  /**
   * Can be overridden to change the handling of an item click.
   *
   * @return an {@link ItemClickListener}
   */
  protected ItemClickListener createItemClickListener() {
    return new ItemClickListener() {
      @Override
      public void onItemClick(Challenge item, View view, int position) {
        selectedView = view;
        selectedChallenge = item;
        mSelectedPosition = position;

        // A tap that arrives before onAttach has stored a context opens nothing, though the
        // selection fields above are already updated.
        if (context != null) {

          Intent intent = new Intent();
          intent.setAction(ActionIntents.ChallengeIntents.challengeDetailAction(context));
          intent.putExtra("CHALLENGE_ID", item.getId());

          startActivityForResult(intent, 1214);
        }

      }
    };
  }
}
