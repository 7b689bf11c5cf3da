/*
 * Lists available rewards in an endless recycler list, with an optional category filter in the
 * options menu. The fragment arguments decide whether filtering is on and which category is
 * selected at first. The presenter holds the current filter, which survives recreation through
 * saved state. Categories from the presenter get an "all" entry, and optionally a favourites
 * entry, put in front; a menu rebuild then fills the spinner and selects the current filter.
 * Choosing a category stores its key and refreshes the list, and tapping a row opens the
 * redemption screen for a result, with the row's thumbnail as the shared element.
 */
package com.prinevel.rewards.ui.rewards;

import it.thun.app.THUN.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.uikit.widget.DividerItemDecoration;
import com.prinevel.uikit.widget.list.EndlessListFragment;

import app.sdk.ActionIntents;

import java.util.ArrayList;
import java.util.List;

public class RewardsListFragment
        extends EndlessListFragment<RewardsAdapter, RewardsView, RewardsPresenter<RewardsView>>
        implements RewardsView {

    /**
     * Set on each row tap and read later when the shared-element transition is built.
     */
    protected View selectedView;
    protected StellarRewards.Model.Reward selectedReward;
    protected RewardsAdapter adapter;
    protected Spinner categoriesSpinner;
    protected SpinnerAdapter categoriesAdapter;

    /**
     * Runs from onCreateOptionsMenu after categories is filled, because the selected index is
     * looked up in that list.
     */
    private void setupFilter(Menu menu, List<String> categories) {
        mFilterMenuItem = menu.findItem(R.id.action_filter_rewards);
        mFilterMenuItem.setTitle(getPresenter().getFilter());
        categoriesSpinner = (Spinner) mFilterMenuItem.getActionView();
        categoriesSpinner.setPopupBackgroundResource(R.color.black);
        categoriesSpinner.setGravity(Gravity.END);

        // The spinner shows labels, while indexOfCategory matches by key; both come from
        // categories in the same order, so their positions line up.
        categoriesAdapter = new ArrayAdapter<>(getContext(), R.layout.stellar_list_item_reward_filterspinner, categories);
        categoriesSpinner.setAdapter(categoriesAdapter);
        categoriesSpinner.setOnItemSelectedListener(new FilterSelectionListener());
        categoriesSpinner.setSelection(indexOfCategory(getPresenter().getFilter()));
    }

    private class FilterSelectionListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first callback comes from the initial selection, not from the user
            if (!mFilterInitialized) {
                mFilterInitialized = true;
                return;
            }

            // position indexes categories directly, relying on the spinner entries being built
            // from that same ordered list.
            StellarRewards.Model.Category category = categories.get(position);
            selectedCategoryPosition = position;
            getPresenter().setFilter(category.getLabel());
            // The key is set last, so it is the filter value left in the presenter; onRefresh and
            // indexOfCategory compare against it.
            getPresenter().setFilter(category.getKey());
            // Reloads the list under the newly chosen filter.
            startRefresh();
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Read from the "filter_on" argument in onCreateView; it gates menu inflation and picks which
     * refresh path runs.
     */
    protected boolean mFilterEnabled = false;
    protected boolean mFilterInitialized = false;
    protected MenuItem mFilterMenuItem;
    protected int selectedCategoryPosition;

    /**
     * Starts empty, so the menu and indexOfCategory work before any categories arrive.
     */
    protected List<StellarRewards.Model.Category> categories = new ArrayList<>();

    protected RewardsAdapter.OnRewardClickListener rewardClickListener;

    /**
     * Called in onCreate, before any adapter exists, because createAdapter hands the
     * rewardClickListener field to each new adapter.
     */
    protected RewardsAdapter.OnRewardClickListener createClickListener() {
        RewardsAdapter.OnRewardClickListener clickListener = new RewardsAdapter.OnRewardClickListener() {
            @Override
            public void onRewardClicked(StellarRewards.Model.Reward reward, View itemView, int position) {
                selectedView = itemView;
                selectedReward = reward;
                mSelectedPosition = position;

                Intent intent = new Intent();
                intent.putExtra("REWARD_ID", reward.getId());
                intent.setAction(ActionIntents.RedemptionIntents.getAction(getActivity()));
                // Request code 1001 identifies this launch when its result comes back.
                startActivityForResult(intent, 1001);
            }
        };

        return clickListener;
    }

    protected RewardsAdapter createAdapter(List<StellarRewards.Model.Reward> rewards) {
        return new RewardsAdapter(rewards, rewardClickListener);
    }

    @Override
    protected void captureSharedElementValues(Intent intent) {
        super.captureSharedElementValues(intent);
        // selectedReward comes from the last row tap, so this runs only after a click.
        intent.putExtra("shared_element_challenge_image", selectedReward.getThumbImageUrl());
    }

    @Override
    protected View[] getSharedElementViews() {
        // Only the tapped row's thumbnail takes part in the transition.
        View thumbView = selectedView.findViewById(R.id.thumb_image_view);
        return new View[]{thumbView};
    }

    /**
     * Never assigned in this class, so it stays false unless a subclass sets it.
     */
    protected boolean favoritesEnabled;

    @Override
    public void showCategories(List<StellarRewards.Model.Category> theCategories) {
        if (theCategories != null) {
            // Category is an inner class of Model, which is inner to StellarRewards, so both outer
            // instances are built just to construct it.
            StellarRewards.Model.Category allCategory = (new StellarRewards().new Model()).new Category();
            allCategory.setKey("all");
            allCategory.setLabel(getString(R.string.all));

            StellarRewards.Model.Category favoritesCategory = (new StellarRewards().new Model()).new Category();
            favoritesCategory.setKey("Favorites");
            favoritesCategory.setLabel("Favorites");

            // For example, server categories [A, B] become [all, A, B], or [all, Favorites, A, B]
            // with favourites on; the passed list is changed in place, so it must be mutable.
            theCategories.add(0, allCategory);

            if (favoritesEnabled) {
                theCategories.add(1, favoritesCategory);
            }

            categories = theCategories;

        } else {
            // A null input leaves an empty list, so the spinner gets no entries.
            categories = new ArrayList<>();
        }

        // Asks for a menu rebuild, so onCreateOptionsMenu fills the spinner from the new
        // categories.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rewardClickListener = createClickListener();

        // A restored filter overrides the one createPresenter took from the arguments, but only
        // when a presenter already exists.
        if (savedInstanceState != null && getPresenter() != null) {
            getPresenter().setFilter(savedInstanceState.getString("category_filter"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (mFilterEnabled) {
            inflater.inflate(R.menu.stellar_menu_rewards, menu);
            List<String> categoryNames = new ArrayList<>();

            for (StellarRewards.Model.Category category : categories) {
                categoryNames.add(category.getLabel());
            }

            setupFilter(menu, categoryNames);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // Stays false when the argument is missing or there are no arguments.
            mFilterEnabled = args.getBoolean("filter_on", false);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter_rewards) {
            // The filter item counts as consumed only when filtering is enabled.
            return mFilterEnabled;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // A query refresh needs a non-null filter, filtering on and a filter other than "all" in
        // any letter case; for example, a filter of "All" or a null filter takes the base refresh.
        if (getPresenter().getFilter() != null) {
            if (mFilterEnabled && !getPresenter().getFilter().equalsIgnoreCase("All")) {
                getPresenter().refreshWithQuery(getPresenter().getFilter());
            }

            else {
                super.onRefresh();
            }
        }

        else {
            super.onRefresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putString("category_filter", getPresenter().getFilter());

    }

    @Override
    public void showRewardsError(String message) {
    }

    @Override
    protected RewardsPresenter createPresenter() {
        String sortType = null;
        String sortDir = null;

        // An empty resource string leaves the sort parameter null rather than empty.
        if (!TextUtils.isEmpty(getResources().getString(R.string.reward_sort_type))) {
            sortType = getResources().getString(R.string.reward_sort_type);
        }

        if (!TextUtils.isEmpty(getResources().getString(R.string.reward_sort_dir))) {
            sortDir = getResources().getString(R.string.reward_sort_dir);
        }
        String category = null;

        if (getArguments() != null) {
            category = getArguments().getString("category_filter");
        }

        // mFilterEnabled is passed with whatever value it holds when the presenter is created.
        RewardsPresenter presenter = new RewardsPresenter(category,
                sortType, sortDir, mFilterEnabled);

        return presenter;
    }

    @Override
    public void showRefreshedRewards(List<StellarRewards.Model.Reward> rewards, int entries) {
        setListTotalEntries(entries);

        // The first result creates the adapter, its empty message and the divider once; later
        // refreshes clear and refill that same adapter.
        if (adapter == null) {
            adapter = createAdapter(rewards);
            adapter.setCustomEmptyMessageResource(R.string.empty_rewards);
            mListView.setAdapter(adapter);
            mListView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.line_divider));

        } else {
            adapter.clear();
            adapter.addAll(rewards);
        }
    }

    @Override
    public void showRewards(List<StellarRewards.Model.Reward> rewards, int entries) {
        setListTotalEntries(entries);

        // Appends a further page; a page that arrives before the adapter exists is only logged.
        if (adapter != null) {
            adapter.addAll(rewards);

        } else {
            Log.e("RewardsList", "ERROR: Rewards Adapter == NULL during Append!");
        }
    }

    @Override
    public int getScreenName() {
        return R.string.screen_rewards_available_list;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_stellar_list;
    }

    /**
     * Matches keys ignoring case and returns 0 when nothing matches or the key is null, which is
     * the "all" entry once categories are loaded.
     */
    public int indexOfCategory(String categoryKey) {
        for (int index = 0; index < categories.size(); index++) {
            StellarRewards.Model.Category category = categories.get(index);
            if (category.getKey().equalsIgnoreCase(categoryKey))
                return index;
        }
        return 0;
    }

    @Override
    public void showCategoriesError(String error) {
    }
}
