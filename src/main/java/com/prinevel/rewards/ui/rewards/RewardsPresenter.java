/*
 * Drives a paged rewards list for a RewardsView. loadData, refreshData, loadPage and
 * refreshWithQuery each choose one StellarRewards request from categoryId, the two category flags
 * and the filter. All of them pass the same rewardsListener, which uses the base presenter's
 * refreshing and loading state to send each reply to the refresh, load-more or load-failure
 * handlers. Category requests report through categoriesListener. getView() must return a
 * RewardsView, because every handler casts it to one.
 */
package com.prinevel.rewards.ui.rewards;

import android.text.TextUtils;

import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.uikit.widget.list.EndlessListPresenter;

/**
 * The type Rewards presenter.
 *
 * @param <T> the type parameter
 */
public class RewardsPresenter<T extends RewardsView> extends EndlessListPresenter<T> {
    /**
     * The Program id.
     */
    protected String programId;

    /**
     * Only the four-argument constructor sets this, so it defaults to false. Only loadData reads
     * it; refreshData and refreshWithQuery always request categories.
     */
    private boolean loadCategoriesFirst;
    /**
     * The Member key.
     */
    protected String memberKey;
    /**
     * The Filter.
     */
    protected String filter;
    /**
     * The Category id.
     */
    protected String categoryId;
    /**
     * The Category filter enabled.
     */
    protected boolean categoryFilterEnabled;
    /**
     * The Category page size.
     */
    protected int categoryPageSize;
    /**
     * The Category paging enabled.
     */
    protected boolean categoryPagingEnabled;

    /**
     * Instantiates a new Rewards presenter.
     */
    @Deprecated
    public RewardsPresenter() {

    }

    /**
     * Instantiates a new Rewards presenter.
     *
     * @param filter              the filter
     * @param programId           the program id
     * @param memberKey           the member key
     * @param loadCategoriesFirst the load categories first
     */
    public RewardsPresenter(String filter, String programId, String memberKey, boolean loadCategoriesFirst) {
        // Filter, program id and member key are set by the three-argument constructor before the
        // flag is stored.
        this(filter, programId, memberKey);
        this.loadCategoriesFirst = loadCategoriesFirst;
    }

    /**
     * Instantiates a new Rewards presenter.
     *
     * @param filter    the filter
     * @param programId the program id
     * @param memberKey the member key
     */
    public RewardsPresenter(String filter, String programId, String memberKey) {
        this.filter = filter;
        this.memberKey = memberKey;
        this.programId = programId;
    }

    protected StellarRewards.CategoriesReceivedListener categoriesListener = new StellarRewards.CategoriesReceivedListener() {
        @Override
        public void success(StellarRewards.Model.Categories data) {
            // A null categories reply is dropped without calling the view, so the view gets
            // neither categories nor an error.
            if (data != null) {
                onCategoriesReceived(data);
            }

        }

        @Override
        public void failure(String error) {
            onCategoriesFailed(error);
        }
    };

    /**
     * The Rewards listener.
     */
    protected StellarRewards.RewardsReceivedListener rewardsListener = new StellarRewards.RewardsReceivedListener() {
        @Override
        public void success(StellarRewards.Model.Rewards data) {
            if (data != null) {
                // Any success that arrives while not loading a page is handled as a refresh,
                // including the reply to the first loadData call.
                if (isLoading()) {
                    onLoadMoreSuccess(data);
                } else {
                    onRefreshSuccess(data);
                }
            }

        }

        @Override
        public void failure(String error) {
            // Refreshing is checked before loading, so a failure during a refresh never reaches
            // failLoadMore. If neither state is set, it counts as a failed first load.
            if (isRefreshing()) {
                onRefreshFailed(error);
            } else if (isLoading()) {
                failLoadMore(error);
            } else {
                onLoadFailed(error);
            }

        }
    };

    @Override
    public void loadData() {
        if(loadCategoriesFirst){
            // The categories request is sent first, and the rewards request follows at once
            // without waiting on categoriesListener.
            loadCategories();
        }
        // Paging wins over category filtering when both flags are set, and both need a non-null
        // categoryId. For example, categoryId "x" with both flags true sends the paged call with
        // categoryPageSize.
        if(categoryId != null && categoryPagingEnabled){
            StellarRewards.getRewards(1, programId, memberKey, categoryId, categoryPagingEnabled, categoryPageSize, rewardsListener);
        }
        else if(categoryId != null && categoryFilterEnabled){
            StellarRewards.getRewards(1, programId, memberKey, categoryId, rewardsListener);
        }
        else {
            // A null, empty or "All" filter in any letter case, such as "all", gets the unfiltered
            // request. Any other value is passed as the filter.
            if (TextUtils.isEmpty(filter) || filter.equalsIgnoreCase("All")) {
                StellarRewards.getRewards(1, programId, memberKey, rewardsListener);
            } else {
                StellarRewards.getRewards(1, programId, memberKey, rewardsListener, filter);
            }
        }


    }

    @Override
    public void onRefreshFailed(String error) {
        super.onRefreshFailed(error);
        ((RewardsView) getView()).showRewardsError(error);
    }

    @Override
    public void onRefreshSuccess(StellarData data) {
        super.onRefreshSuccess(data);
        // A reply whose reward list is null is reported through onLoadFailed with an empty message
        // instead of being shown.
        if (((StellarRewards.Model.Rewards) data).getRewards() != null) {
            ((RewardsView) getView()).showRefreshedRewards(((StellarRewards.Model.Rewards) data).getRewards(), ((StellarRewards.Model.Rewards) data).getTotalEntries());
        } else onLoadFailed("");
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Categories are reloaded on every refresh, whatever loadCategoriesFirst says.
        loadCategories();
        if(categoryId != null && categoryPagingEnabled){
            StellarRewards.refreshRewards(1, programId, memberKey, categoryId, categoryPagingEnabled, categoryPageSize, rewardsListener);
        }
        else if(categoryId != null && categoryFilterEnabled){
            StellarRewards.refreshRewards(1, programId, memberKey, categoryId, rewardsListener);
        }
        else {
            if (TextUtils.isEmpty(filter) || filter.equalsIgnoreCase("All")) {
                StellarRewards.refreshRewards(1, programId, memberKey, rewardsListener);
            } else {
                // The filtered refresh passes the filter where the other refresh calls pass the
                // page number.
                StellarRewards.refreshRewards(filter, programId, memberKey, rewardsListener);
            }
        }
    }

    @Override
    public void loadPage(int page) {
        super.loadPage(page);
        // The branch is chosen by the same rules as in loadData.
        if (categoryId != null && categoryPagingEnabled) {
            StellarRewards.getRewards(page, programId, memberKey, categoryId, categoryPagingEnabled, categoryPageSize, rewardsListener);
        } else if (categoryId != null && categoryFilterEnabled) {
            StellarRewards.getRewards(1, programId, memberKey, categoryId, rewardsListener);
        } else {
            if (TextUtils.isEmpty(filter) || filter.equalsIgnoreCase("All")) {
                StellarRewards.getRewards(page, programId, memberKey, rewardsListener);
            } else {
                StellarRewards.getRewards(page, programId, memberKey, rewardsListener, filter);
            }
        }
    }

    @Override
    public void failLoadMore(String error) {
        super.failLoadMore(error);
        ((RewardsView) getView()).showRewardsError(error);
    }

    @Override
    public void onLoadMoreSuccess(StellarData data) {
        super.onLoadMoreSuccess(data);
        // A null reward list on a page load is skipped quietly, unlike a refresh, which reports it
        // as a failure.
        if (((StellarRewards.Model.Rewards) data).getRewards() != null) {
            ((RewardsView) getView()).showRewards(((StellarRewards.Model.Rewards) data).getRewards(), ((StellarRewards.Model.Rewards) data).getTotalEntries());
        }
    }

    /**
     * Gets filter.
     *
     * @return the filter
     */
    public String getFilter() {
        return filter;
    }

    /**
     * Sets filter.
     *
     * @param filter the filter
     */
    public void setFilter(String filter) {
        // A null argument leaves the current filter as it is. An empty string becomes "All", and
        // the load methods treat that as unfiltered, just as they treat an empty filter.
        if (filter != null) {
            if (filter.isEmpty()) {
                this.filter = "All";
            } else {
                this.filter = filter;
            }
        }
    }

    /**
     * Load categories.
     */
    public void loadCategories() {
        // The reply goes to categoriesListener, which passes non-null data to onCategoriesReceived
        // and failures to onCategoriesFailed.
        StellarRewards.getRewardCategories(categoriesListener);
    }

    /**
     * On categories failed.
     *
     * @param error the error
     */
    public void onCategoriesFailed(String error) {
        ((RewardsView) getView()).showCategoriesError(error);
    }

    /**
     * On categories received.
     *
     * @param data the data
     */
    public void onCategoriesReceived(StellarRewards.Model.Categories data) {
        // A null category list is ignored, so the view keeps whatever categories it showed before.
        if (data.getCategories() != null) {
            ((RewardsView) getView()).showCategories(data.getCategories());
        }
    }

    /**
     * Refresh with query.
     *
     * @param query the query
     */
    public void refreshWithQuery(String query) {
        // This calls the base refreshData and not this class's override, so the category and
        // filter branches are skipped. The query is sent in the same argument position as a
        // filtered refresh.
        super.refreshData();
        loadCategories();
        StellarRewards.refreshRewards(query, programId, memberKey, rewardsListener);

    }
}
