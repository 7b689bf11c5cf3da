/*
 * Loads one voucher through VoucherLoader and pushes it into a VoucherDetailView, choosing the
 * loader call from the mode given at construction. Control runs from loadData into
 * voucherCallback, which first reports success or failure to the ContentPresenter base and then
 * drives the view. Depending on the voucher type, the callback may start a profile request or show
 * a code and text sections. redeemReward is a separate path that posts a response to the rewards
 * service and reports the outcome straight to the view. Every callback calls getView() when its
 * asynchronous result arrives.
 */
package com.prinevel.thun.vouchers.detail;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.thun.profile.ThunProfile;
import com.prinevel.thun.vouchers.VoucherLoader;

import app.mvp.loading.ContentPresenter;

import java.util.HashMap;
import java.util.Map;

public class VoucherDetailPresenter extends ContentPresenter<VoucherDetailView> {

    /**
     * Marker in a coupon barcode template that resolveCouponCode swaps for the coupon's code.
     */
    private static String CODE_PLACEHOLDER = "{{code}}";

    /**
     * Picks the loader call in loadData; only values 1 to 4 start a load, and any other value
     * leaves loadData doing nothing.
     */
    private int voucherMode;

    /**
     * rewardId goes to whichever loader call the mode selects; its field is declared just below.
     */
    public VoucherDetailPresenter(int voucherMode, int rewardId) {
        this.voucherMode = voucherMode;
        this.rewardId = rewardId;
    }

    private int rewardId;

    /**
     * All four loader calls share this callback. The type checks are separate ifs on one value, so
     * at most one of them runs per voucher.
     */
    private VoucherLoader.ItemCallback voucherCallback = new VoucherLoader.ItemCallback() {
        @Override
        public void onSuccess(VoucherLoader.VoucherItem voucher) {
            onLoadSuccess(null);
            getView().showVoucher(voucher);
            // Type 5 starts a second asynchronous request, so a profile failure reaches
            // onLoadFailed even though the voucher is already on screen.
            if (voucher.getType() == 5) {
                loadProfile();
            }
            if (voucher.getType() == 6) {
                // A certificate wins over a coupon; if both are null no code is shown, but
                // sections are still processed. showCode receives the formatted text followed by
                // the raw code.
                if (voucher.getRedemption().getCertificate() != null) {
                    getView().showCode(resolveCertificateCode(voucher.getRedemption().getCertificate()), voucher.getRedemption().getCertificate().getCode());
                } else if (voucher.getRedemption().getCoupon() != null) {
                    getView().showCode(resolveCouponCode(voucher.getRedemption().getCoupon()), voucher.getRedemption().getCoupon().getCode());
                }
                // sections is typed Object and is used only when Gson built it as a LinkedTreeMap,
                // that is, from a JSON object. Any other shape is ignored. Values are shown in the
                // map's insertion order, and null or empty values are skipped.
                Object sections = voucher.getRedemption().getReward().getSections();
                if (sections instanceof LinkedTreeMap) {
                    LinkedTreeMap<String, String> treeMap = (LinkedTreeMap<String, String>) sections;
                    for (String section : treeMap.values()) {
                        if (!TextUtils.isEmpty(section)) {
                            getView().showSection(section);
                        }
                    }
                }
            }
            if (voucher.getType() == 8) {
                getView().showVoucherUsed();
            }
        }

        @Override
        public void onFailure(String error) {
            onLoadFailed(error);
            getView().showVoucherError(error);
        }
    };

    /**
     * Uses the display text only when it contains the code. With code "AB12", the display text
     * "Use AB12 in store" is returned; with "Welcome" the result is "AB12". A null display text
     * also gives the raw code.
     */
    private String resolveCertificateCode(StellarRewards.Model.Certificate certificate) {
        String certCode = certificate.getCode();
        if (certificate.getDisplayText() != null) {
            String displayText = certificate.getDisplayText();
            if (displayText.contains(certificate.getCode())) {
                certCode = displayText;
            }
        }
        return certCode;
    }

    /**
     * Treats the barcode as a template. Barcode "X-{{code}}" with code "99" gives "X-99". A null
     * barcode, or one without the marker, gives the raw code.
     */
    private String resolveCouponCode(StellarRewards.Model.Coupon coupon) {
        String couponCode = coupon.getCode();
        if (coupon.getBarcode() != null) {
            String barcode = coupon.getBarcode();
            if (barcode.contains(CODE_PLACEHOLDER)) {
                couponCode = barcode.replace(CODE_PLACEHOLDER, coupon.getCode());
            }
        }
        return couponCode;
    }

    private void loadProfile() {
        ThunProfile.getProfile(profileCallback);
    }

    ThunProfile.ThunProfileReceivedListener profileCallback = new ThunProfile.ThunProfileReceivedListener() {
        @Override
        public void failure(String s) {
            onLoadFailed(s);
        }

        @Override
        public void success(ThunProfile.Profile profile) {
            // Any nonzero status counts as club membership.
            boolean isThunClub = (profile.getThunClubStatus() != 0);
            getView().showThunClubStatus(isThunClub);
        }
    };

    @Override
    public void loadData() {
        // Each branch passes the same rewardId and voucherCallback; only the loader method
        // differs.
        if (voucherMode == 1) {
            VoucherLoader.refreshReward(rewardId, voucherCallback);
        } else if (voucherMode == 2) {
            VoucherLoader.refreshOffer(rewardId, voucherCallback);
        } else if (voucherMode == 3) {
            VoucherLoader.refreshOfferResponse(rewardId, voucherCallback);
        } else if (voucherMode == 4) {
            VoucherLoader.getRedemption(rewardId, voucherCallback);
        }
    }

    /**
     * Sends empty headers and body. The success path shows the id taken from the nested response
     * rather than responseId, and neither path goes through onLoadSuccess or onLoadFailed.
     */
    public void redeemReward(int responseId) {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> body = new HashMap<>();

        StellarRewards.PostRedemptionReceivedListener listener = new StellarRewards.PostRedemptionReceivedListener() {
            @Override
            public void success(StellarRewards.Model.RewardResponse rewardResponse) {
                getView().showRedemptionSuccess(rewardResponse.getRewardResponse().getId());
            }

            @Override
            public void failure(String s) {
                getView().showRedemptionError(s);
            }
        };

        StellarRewards.respondToReward(responseId, headers, body, false, listener);
    }
}
