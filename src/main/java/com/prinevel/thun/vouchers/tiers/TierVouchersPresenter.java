/*
 * Chains three asynchronous loads: the profile, then the summary, which yields the points balance,
 * then the tier discount vouchers. Each step starts only from the previous step's success
 * callback. The refresh flag is passed along so every step uses either its refresh call or its get
 * call. Any failure goes to onLoadFailed and stops the chain. On success, each voucher is matched
 * to a tier by reward rank, a next-tier placeholder may be appended, and the list and balance are
 * handed to the view.
 */
package com.prinevel.thun.vouchers.tiers;

import com.prinevel.summary.core.StellarSummary;
import com.prinevel.thun.profile.ThunProfile;
import com.prinevel.thun.vouchers.VoucherLoader;

import app.ui.refresh.RefreshPresenter;

import java.util.List;

/*
 * Presenter that loads the profile, the points balance and the tier vouchers.
 */
public class TierVouchersPresenter extends RefreshPresenter<TierVouchersView> {

    /**
     * Ordered list; the next tier is taken as the entry after the profile's current tier.
     */
    private List<ThunProfile.TierInfo> tiers;

    public TierVouchersPresenter(List<ThunProfile.TierInfo> tierInfos) {
        this.tiers = tierInfos;
    }

    private void loadProfile(final boolean refresh) {
        ThunProfile.ThunProfileReceivedListener profileListener = new ThunProfile.ThunProfileReceivedListener() {
            @Override
            public void success(ThunProfile.Profile profile) {
                TierVouchersPresenter.this.loadSummary(profile, refresh);
            }

            @Override
            public void failure(String error) { onLoadFailed(error); }
        };

        if (refresh) {
            ThunProfile.refreshProfile(profileListener);
        } else {
            ThunProfile.getProfile(profileListener);
        }
    }

    private void loadSummary(final ThunProfile.Profile profile, boolean refresh) {
        StellarSummary.SummaryReceivedListener summaryListener = new StellarSummary.SummaryReceivedListener() {
            @Override
            public void success(StellarSummary.Model.Summary summary) {
                // The balance comes from the metric named by the tier's primary metric and is
                // truncated to an int.
                String metricCode = summary.getTier().getPrimaryMetricName();
                StellarSummary.Model.Metric metric = summary.getMetrics().get(metricCode);
                int points = (int) metric.getBalance();
                TierVouchersPresenter.this.loadVouchers(profile, points, refresh);
            }

            @Override
            public void failure(String error) { onLoadFailed(error); }
        };

        if (refresh) {
            StellarSummary.refreshSummary(summaryListener);
        } else {
            StellarSummary.getSummary(summaryListener);
        }

    }

    private void loadVouchers(ThunProfile.Profile profile, final int points, boolean refresh) {
        final String nextReward = profile.getNextReward();

        ThunProfile.TierInfo nextTier = null;

        if (tiers != null) {
            for (int i = 0; i < tiers.size(); i++) {
                ThunProfile.TierInfo tierInfo = tiers.get(i);
                // Case-insensitive label match, e.g. tiers [A, B, C] with profile tier "b" gives
                // C; a match on the last tier or no match leaves nextTier null.
                if (profile.getThunTier() != null && profile.getThunTier().equalsIgnoreCase(tierInfo.getLabel()) && i + 1 < tiers.size()) {
                    nextTier = tiers.get(i + 1);
                    break;
                }
            }
        }

        final ThunProfile.TierInfo finalNextTier = nextTier;

        VoucherLoader.ListCallback callback = new VoucherLoader.ListCallback() {
            @Override
            public void onSuccess(List<VoucherLoader.VoucherItem> rewards) {
                // fill tiers info for items

                for (VoucherLoader.VoucherItem item : rewards) {
                    // Items are changed in place, before the placeholder is added.
                    assignTier(item);
                }

                double nextValue = 0;

                // A null or non-numeric next reward throws, is caught here, and leaves 0, so no
                // placeholder is added.
                try {
                    nextValue = Double.valueOf(nextReward);
                } catch (Exception e) {
                    // do nothing
                }

                // The placeholder carries the next reward value; its tier info is null when no
                // next tier was found.
                if (nextValue > 0) {
                    // add an item for the next tier
                    VoucherLoader.VoucherItem next = new VoucherLoader.VoucherItem(nextValue);
                    next.setTierInfo(finalNextTier);
                    // Appended to the loader's own list, so it is always the last card.
                    rewards.add(next);
                }

                ((TierVouchersView)getView()).showVouchers(rewards, points);
                ((TierVouchersView)getView()).onLoadSuccess();
            }

            @Override
            public void onFailure() {
                onLoadFailed("");
            }
        };

        if (refresh) {
            VoucherLoader.refreshTierDiscounts(callback);
        } else {
            VoucherLoader.getTierDiscounts(callback);
        }
    }

    private void assignTier(VoucherLoader.VoucherItem voucher) {
        if (tiers == null) {
            return;
        }

        // Compared by exact double equality; the first tier that matches wins, and with no match
        // the item's tier info is left unchanged.
        double rewardRank = voucher.getReward().getRank();

        for (int i = 0; i < tiers.size(); i++) {
            ThunProfile.TierInfo info = tiers.get(i);

            if (rewardRank == info.getRewardRank()) {
                voucher.setTierInfo(info);
                break;
            }
        }
    }

    @Override
    public void loadData() {
        // An initial load uses the get variants at every step.
        loadProfile(false);
    }

    @Override
    public void refreshData() {
        // Calls the base refresh first, then reloads the whole chain with the refresh variants.
        super.refreshData();

        loadProfile(true);
    }
}
