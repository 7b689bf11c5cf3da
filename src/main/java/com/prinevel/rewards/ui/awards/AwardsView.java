/*
 * Methods an award presenter calls to replace the shown list, append a page or report an error;
 * entries is the total across all pages.
 */
package com.prinevel.rewards.ui.awards;

import com.prinevel.rewards.core.StellarAwards;
import com.prinevel.uikit.widget.list.EndlessListView;

import java.util.List;

public interface AwardsView extends EndlessListView {
    void showAwards(List<StellarAwards.Model.Award> awards, int entries);
    void appendAwards(List<StellarAwards.Model.Award> awards, int entries);
    void showAwardsError(String message);
}
