package com.prinevel.rewards.ui.rewards;

import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.uikit.widget.list.EndlessListView;

import java.util.List;

/**
 * The interface Rewards view.
 */
public interface RewardsView extends EndlessListView {
    /**
     * To refresh stellar rewards.
     *
     * @param list       the reward
     * @param totalCount the total count
     */
    void showRefreshedRewards(List<StellarRewards.Model.Reward> list, int totalCount);

    /**
     * Show rewards.
     *
     * @param list       the list
     * @param totalCount the total count
     */
    void showRewards(List<StellarRewards.Model.Reward> list, int totalCount);

    /**
     * Show error 10.
     *
     * @param message the message
     */
    void showRewardsError(String message);

    /**
     * Show categories.
     *
     * @param categories the categories
     */
    void showCategories(List<StellarRewards.Model.Category> categories);

    /**
     * Show categories error.
     *
     * @param error the error
     */
    void showCategoriesError(String error);
}
