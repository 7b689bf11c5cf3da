/*
 * Shows the user's referral code and shares it through a Firebase short link. The presenter calls
 * showReferral with a link prefix, the code and a JSON message. That method fills the share fields
 * and enables the button only if every expected key is present. Tapping the button builds a short
 * link from prefix plus code and appends it to the message body. It then builds one explicit
 * ACTION_SEND intent per distinct app that handles plain text and opens a chooser over them.
 */
package com.prinevel.referral.ui;

import it.thun.app.THUN.R;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevel.referral.core.StellarReferralUtils;

import app.mvp.loading.LoadingFragment;
import app.util.ViewUtils;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StellarReferralCodeFragment extends LoadingFragment<ReferralCodeView, ReferralCodePresenter<ReferralCodeView>> implements ReferralCodeView {

    protected TextView messageText;
    protected TextView codeText;
    protected Button copyButton;

    /**
     * Rebuilt from scratch on each successful link generation. buildShareIntents and
     * isAlreadyAdded both read it, so it must be set before they run.
     */
    protected List<Intent> shareIntents;
    /**
     * Empty, so isExcludedPackage returns false for every package and no share target is filtered
     * out.
     */
    protected final String[] excludedPackages = {};

    /**
     * These fields stay unset until showReferral parses the message, except shareLink, which is
     * set later in the link callback.
     */
    protected String shareLink;
    protected String banner;
    protected String body;
    protected String subject;
    protected String iosPackageName;
    protected String androidPackageName;
    protected String iosAppStoreId;
    protected String linkPrefix;

    public static StellarReferralCodeFragment newInstance() {
        Bundle args = new Bundle();
        args.putBoolean("extra_using_new_instance", true);
        StellarReferralCodeFragment fragment = new StellarReferralCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareReferralCode();
        }
    };

    /**
     * The deep link is linkPrefix followed by the displayed code. With prefix P and code ABC, it
     * is PABC.
     */
    public void shareReferralCode() {
        StellarReferralUtils.getFirebaseLink(
                getActivity(),
                linkPrefix + codeText.getText().toString(),
                androidPackageName,
                iosPackageName,
                iosAppStoreId,
                subject,
                body,
                new StellarReferralUtils.StellarFirebaseLinkGeneratorListener() {

                    @Override
                    public void onSuccess(Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                        // Body and short link are joined with no separator, so any spacing must
                        // already be at the end of the body text.
                        shareLink = body + task.getResult().getShortLink();
                        shareIntents = new ArrayList<>();
                        buildShareIntents(shareLink);
                        if (!shareIntents.isEmpty()) {
                            // The first intent becomes the chooser's target and is removed from
                            // the list, so it is not offered a second time among the initial
                            // intents.
                            Intent chooserIntent = Intent.createChooser(shareIntents.remove(0), getString(R.string.choose_app));
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[]{}));
                            startActivity(chooserIntent);
                        }
                    }

                    @Override
                    public void onFailed(Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                        Toast.makeText(getActivity(), task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
        );
    }

    @Override
    protected ReferralCodePresenter<ReferralCodeView> createPresenter() {
        return new ReferralCodePresenter<>(getActivity());
    }

    /**
     * Matches on the package set by setPackage in buildShareIntents, so an app with several
     * ACTION_SEND activities keeps only its first one.
     */
    public boolean isAlreadyAdded(Intent shareIntent) {
        for (Intent intent : shareIntents) {
            if (shareIntent.getPackage().equals(intent.getPackage())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_referral_code_generate;
    }

    @Override
    public int getScreenName() {
        return R.string.screen_referral_code;
    }

    /**
     * Method for ignoring excluded packages.
     *
     * @param packageName Name of the package.
     * @return True if the package should be ignored, false otherwise
     */
    public boolean isExcludedPackage(String packageName) {
        // This is a substring test: an excluded entry matches any package name that contains it.
        for (int idx = 0; idx < excludedPackages.length; idx++) {
            if (packageName.contains(excludedPackages[idx])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        codeText = (TextView) root.findViewById(R.id.referral_code_text_view);
        copyButton = (Button) root.findViewById(R.id.copy_code_button);
        copyButton.setOnClickListener(copyClickListener);
        messageText = (TextView) root.findViewById(R.id.referral_message);

        View starImage = ViewUtils.findViewInView(root, R.id.star_icon);
        starImage.setContentDescription(getString(R.string.referral_share_code_image_description));

        return root;
    }

    /**
     * msg must be a JSON object. getString throws JSONException for any absent key, so the two
     * facebook keys are read only to require them. On failure the code is still shown, but the
     * banner is not set and sharing stays disabled.
     */
    @Override
    public void showReferral(String linkPrefix, String code, String msg) {
        codeText.setText(code);
        this.linkPrefix = linkPrefix;
        JSONObject jObject;
        try {
            jObject = new JSONObject(msg);
            banner = jObject.getString("referral_banner");
            body = jObject.getString("referral_body");
            jObject.getString("referral_facebook_link");
            jObject.getString("referral_facebook_image");
            subject = jObject.getString("referral_subject");
            iosPackageName = jObject.getString("ios_package_name");
            androidPackageName = jObject.getString("android_package_name");
            iosAppStoreId = jObject.getString("ios_appstore_id");
            messageText.setText(banner);
            copyButton.setEnabled(true);
        } catch (JSONException e) {
            e.printStackTrace();
            copyButton.setEnabled(false);
        }
    }

    public void buildShareIntents(String link) {
        Intent emailShareIntent = new Intent();
        emailShareIntent.setAction(Intent.ACTION_SEND);
        emailShareIntent.setType("text/plain");
        // Flags 0 lists every activity that accepts plain-text ACTION_SEND, which can include
        // several from one app.
        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(emailShareIntent, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                String targetPackageName = resInfo.activityInfo.packageName;
                Log.i("Package Name", targetPackageName);
                if (!isExcludedPackage(targetPackageName)) {
                    Intent intent = new Intent();
                    // An explicit component sends the intent straight to that activity instead of
                    // resolving it again.
                    intent.setComponent(new ComponentName(targetPackageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, link);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.setPackage(targetPackageName);
                    if (!isAlreadyAdded(intent)) {
                        shareIntents.add(intent);
                    }
                }
            }
        }
    }

}
