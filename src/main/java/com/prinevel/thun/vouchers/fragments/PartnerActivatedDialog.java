/*
 * Non-cancelable dialog about an activated partner reward. newInstance stores the reward as JSON,
 * together with the response id, in the fragment arguments, and onCreate restores both, so they
 * survive recreation. onViewCreated fills in the heading, the partner logo taken from the reward's
 * extra JSON and two fixed images. The primary button dismisses the dialog and opens
 * VoucherDetailsActivity for the response id. The secondary button dismisses it and opens
 * PartnerVouchersActivity with CLEAR_TOP.
 */
package com.prinevel.thun.vouchers.fragments;

import it.thun.app.THUN.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prinevel.rewards.core.StellarRewards;
import com.prinevel.thun.vouchers.PartnerVouchersActivity;
import com.prinevel.thun.vouchers.detail.VoucherDetailsActivity;

import app.util.ViewUtils;


public class PartnerActivatedDialog extends DialogFragment {

    private StellarRewards.Model.Reward reward;
    private int responseId;

    /**
     * The empty public constructor lets the framework recreate the fragment; data arrives only
     * through the arguments set by newInstance.
     */
    public PartnerActivatedDialog() {}

    public static PartnerActivatedDialog newInstance(int rewardResponseId, StellarRewards.Model.Reward reward) {
        PartnerActivatedDialog dialog = new PartnerActivatedDialog();
        Bundle args = new Bundle();
        // A Bundle cannot hold an arbitrary object, so the reward is stored as a JSON string that
        // onCreate parses back with Gson.
        args.putString("reward", new Gson().toJson(reward));
        args.putInt("responseId", rewardResponseId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the dialog to have been built with newInstance, since otherwise there are no
        // arguments to read.
        String rewardJson = getArguments().getString("reward");
        this.reward = new Gson().fromJson(rewardJson, StellarRewards.Model.Reward.class);
        this.responseId = getArguments().getInt("responseId");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_partner_activated, container);
        // The feature is requested here, before the view is placed in the dialog window, because
        // requestFeature must come before content is added. The transparent background lets the
        // layout's own shape show.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog cannot be dismissed by back or an outside tap; the user must pick one of the
        // two buttons.
        setCancelable(false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvHeading = view.findViewById(R.id.heading_text_view);
        ViewUtils.setHtmlOrHide(tvHeading, reward.getHeading());

        ImageView ivPartner = view.findViewById(R.id.partner_image_view);
        Glide.with(getContext()).load(getPartnerLogoUrl(reward)).into(ivPartner);

        ImageView ivHeader = view.findViewById(R.id.header_image_view);
        Glide.with(getContext()).load(getResources().getDrawable(R.drawable.bg_prize_header)).into(ivHeader);

        ImageView ivBanner = view.findViewById(R.id.banner_image_view);
        Glide.with(getContext()).load(getResources().getDrawable(R.drawable.bg_prize_banner)).into(ivBanner);

        View primaryBtn = view.findViewById(R.id.primary_button);
        primaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVoucherDetails();
            }
        });

        View secondaryBtn = view.findViewById(R.id.secondary_button);
        secondaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPartnerVouchers();
            }
        });
    }

    private void openVoucherDetails() {
        // Dismisses before navigating; the response id travels under "REDEMPTION_ID".
        dismiss();
        Intent intent = new Intent(getContext(), VoucherDetailsActivity.class);
        intent.putExtra("REDEMPTION_ID", responseId);
        startActivity(intent);
    }

    /**
     * Returns the string under "partner_logo_with_name" in the reward's extra JSON. The result is
     * null when the extra is missing or JSON null, or when the key is absent or null.
     */
    private String getPartnerLogoUrl(StellarRewards.Model.Reward reward) {
        String result = null;
        JsonElement obj = reward.getExtraJson();
        if (obj != null && !obj.isJsonNull()) {
            JsonObject jsonOBj = obj.getAsJsonObject();
            if (jsonOBj != null) {
                JsonElement partnerUrl = jsonOBj.get("partner_logo_with_name");
                if (partnerUrl != null && !partnerUrl.isJsonNull()) {
                    result = partnerUrl.getAsString();
                }
            }
        }
        return result;
    }

    private void openPartnerVouchers() {
        dismiss();
        Intent intent = new Intent(getContext(), PartnerVouchersActivity.class);
        // If PartnerVouchersActivity is already in the task, the activities above it are finished
        // and that instance comes forward instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
