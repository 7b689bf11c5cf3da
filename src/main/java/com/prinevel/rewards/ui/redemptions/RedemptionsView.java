/*
 * Contract for a screen listing redemptions: replace the list, append a further page or show an
 * error, where each page carries the overall number of entries.
 */
package com.prinevel.rewards.ui.redemptions;

import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.uikit.widget.list.EndlessListView;

import java.util.List;

public interface RedemptionsView extends EndlessListView {
    void showRedemptions(List<StellarRewards.Model.Redemption> redemptions, int totalEntries);
    void appendRedemptions(List<StellarRewards.Model.Redemption> redemptions, int totalEntries);
    void showRedemptionsError(String message);
}
