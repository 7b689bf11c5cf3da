/*
 * Shows a membership card in one of two modes read from the hosting activity's intent. View mode
 * shows the member ID and its QR code once the profile arrives; edit mode shows the card at once
 * and lets the user pick or remove a banner and rename the tier label. The presenter loads the
 * banner URI and tier label from preferences and the profile from StellarNewProfile, then calls
 * back into this fragment, which keeps the values in fields and redraws. Views are bound only in
 * showContent, so updateBanner and updateTierText return early until then, and updateContent
 * applies the stored fields later. Changes are persisted only when the save menu item is chosen.
 */
package com.prinevel.profile.ui.membershipcard;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.uikit.widget.dialog.EditLabelDialogFragment;

import sdk.analytics.tracking.AnalyticsTracker;
import app.common.core.util.AlertUtils;
import app.mvp.loading.LoadingFragment;
import app.util.BarcodeGenerator;
import app.util.ImageLoader;
import app.util.ViewUtils;

public class StellarMembershipCardFragment
        extends LoadingFragment<MembershipCardView, MembershipCardPresenter<MembershipCardView>>
        implements MembershipCardView, AnalyticsTracker.ActivityScreenListener {

    /**
     * Holds VIEW_MODE or EDIT_MODE; any other value, e.g. 3, leaves isEditMode false, so the card
     * behaves as in view mode.
     */
    public static final String MEMBERSHIP_CARD_MODE_EXTRA = "membership_card_mode";

    public static final int VIEW_MODE = 1;
    public static final int EDIT_MODE = 2;

    protected ImageView mBannerImage;
    protected TextView mBannerLabel;
    protected View mBannerContainer;
    protected ImageView mQrCode;
    protected View mQrCodeLabel;
    protected TextView mMemberId;
    protected View mTierContainer;
    protected View mView;
    protected TextView mTierText;
    protected StellarNewProfile.Model.Profile mProfile;
    protected View mTierEditLabel;
    private String mMemberIdLabel;
    private String mOriginalTierLabel;
    private String mTierLabel;
    private String mEditLabelDialogTitle;
    private int mQrCodeWidth;
    private int mQrCodeHeight;
    /**
     * True when mBannerUri is non-empty; decides whether a tap on the banner label offers removal
     * or opens the picker.
     */
    private boolean mHasBanner;
    /**
     * The camera output URI planned by the presenter, held from onBannerSavingStarted until the
     * matching activity result, then cleared.
     */
    private String mTempBannerUri;
    private String mBannerUri;
    private int mMode = VIEW_MODE;

    /**
     * Request code for the banner picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static int SELECT_PICTURE_REQUEST_CODE = 195;

    protected BarcodeGenerator.BarcodeCallback mBarcodeGeneratedListener = new BarcodeGenerator.BarcodeCallback() {
        @Override
        public void onBarcodeGenerated(Bitmap barcode) {
            if (null != mQrCode) {
                mQrCode.setImageBitmap(barcode);
            }
        }
    };

    protected View.OnClickListener mBannerUpdater = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Removing only clears the banner in memory and on screen; the stored URI changes only
            // when the user saves.
            if (mHasBanner) {
                AlertUtils.showConfirmationDialog(getActivity(),
                        "", getString(R.string.membership_card_remove_banner_message),
                        getString(R.string.yes), getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onBannerSaved("");
                            }
                        }, null);
            } else {
                getPresenter().savePhoto(StellarMembershipCardFragment.this, SELECT_PICTURE_REQUEST_CODE);
            }
        }
    };

    protected View.OnClickListener mTierUpdater = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog opens with the current label, which updateTierText may already have
            // replaced with the default label.
            final EditLabelDialogFragment editLabelDialogFragment = EditLabelDialogFragment.newInstance(mEditLabelDialogTitle, mTierLabel);
            editLabelDialogFragment.setOnLabelEditedListener(mOnLabelEditedListener);
            editLabelDialogFragment.show(getActivity().getSupportFragmentManager(), mEditLabelDialogTitle);
        }
    };

    protected EditLabelDialogFragment.OnLabelEditedListener mOnLabelEditedListener = new EditLabelDialogFragment.OnLabelEditedListener() {
        @Override
        public void onLabelEdited(String s) {
            // Empty input is replaced by the default label inside updateTierText.
            mTierLabel = s;
            updateTierText();
        }
    };

    @Override
    protected MembershipCardPresenter createPresenter() {
        return new MembershipCardPresenter();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_membership_card;
    }

    @Override
    public int getScreenName() {
        return R.string.screen_membership_card;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PICTURE_REQUEST_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                String uriPath;
                // With EXTRA_OUTPUT set, the camera may return no Intent or one with the capture
                // action, so the remembered output URI is used; a gallery pick returns its content
                // URI in getData.
                if (data == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction())) {
                    uriPath = mTempBannerUri;
                } else {
                    Uri selectedData = data.getData();
                    if (selectedData == null) {
                        if (mTempBannerUri != null) {
                            Log.d("PhotoResponse", "NULL Intent Data, using the previous URI instead.");
                            uriPath = mTempBannerUri;
                        } else {
                            Log.e("PhotoResponse", "NULL Intent Data!!");
                            // With no URI at all the banner is set to empty, which shows as no
                            // banner.
                            uriPath = "";
                        }
                    } else {
                        uriPath = data.getData().toString();
                    }
                }
                onBannerSaved(uriPath);
            }

            // Cleared for cancelled results too, so a later result does not reuse an old camera
            // URI.
            mTempBannerUri = null;
        }
    }

    @Override
    public void onBannerReceivedFailure() {
        mBannerUri = null;
        mHasBanner = false;
        updateBanner();
    }

    @Override
    public void onBannerReceivedSuccess(String bannerUri) {
        mBannerUri = bannerUri;
        // A success carrying an empty string still counts as no banner.
        mHasBanner = !TextUtils.isEmpty(bannerUri);
        updateBanner();
    }

    @Override
    public void onBannerSavingStarted(String bannerUri) {
        mTempBannerUri = bannerUri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity().getIntent() != null) {
            // Without the extra the mode stays VIEW_MODE.
            mMode = getActivity().getIntent().getIntExtra(MEMBERSHIP_CARD_MODE_EXTRA, VIEW_MODE);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.stellar_menu_membership_card, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_save) {
            // mBannerUri is null after a load failure; SharedPreferences treats putting a null
            // string as removing the key, so loadBanner then reports failure.
            getPresenter().saveData(mBannerUri, mTierLabel);
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Save is offered only in edit mode.
        if (!isEditMode()) {
            menu.findItem(R.id.action_save).setVisible(false);
        } else {
            menu.findItem(R.id.action_save).setVisible(true);
        }
    }

    @Override
    public void onProfileReceivedFailure(String errorMessage) {
        //In edit mode the profile failure is ignored.
        if (EDIT_MODE != mMode) {
            // In view mode the card cannot be shown without a profile, so the error state is shown
            // and dismissing the dialog closes the activity.
            showError();
            AlertUtils.showAlertDialog(getActivity(), R.string.profile_not_available_dialog_title, R.string.profile_not_available_dialog_message, R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getActivity().finish();
                        }
                    }, true);
        }
    }

    @Override
    public void onProfileReceivedSuccess(StellarNewProfile.Model.Profile profile) {
        mProfile = profile;
        // In view mode this is the first showContent call, binding the views and filling in the
        // member ID, QR code and tier; if it arrives in edit mode, showContent runs again with the
        // profile.
        showContent();
    }

    @Override
    public void onTierLabelReceivedFailure() {
        // The fallback to the default label happens inside updateTierText.
        updateTierText();
    }

    @Override
    public void onTierLabelReceivedSuccess(String tierLabel) {
        mTierLabel = tierLabel;
        updateTierText();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        //Set our views to visible if we are launching Membership Card in Edit mode, ignoring profile status
        if (EDIT_MODE == mMode) {
            showContent();
        }

        //Banner and tier label are loaded independently from the profile.
        getPresenter().loadBanner();

        getPresenter().loadTierLabel();
    }

    @Override
    public void showContent() {
        //First bind the views and then initialise the values and content.
        initViews(mView);
        // initValues must run before updateContent, which needs the default tier label, the member
        // ID label and the QR size.
        initValues();
        updateContent();
        super.showContent();
    }

    private void initValues() {
        mMemberIdLabel = getResources().getString(R.string.membership_card_id_label);
        mOriginalTierLabel = getResources().getString(R.string.membership_card_tier_label);
        mEditLabelDialogTitle = getResources().getString(R.string.membership_card_edit_label_dialog_title);
        mQrCodeWidth = getResources().getDimensionPixelSize(R.dimen.qr_code_width);
        mQrCodeHeight = getResources().getDimensionPixelSize(R.dimen.qr_code_height);
    }

    private void initViews(View view) {
        mBannerContainer = ViewUtils.findViewInView(view, R.id.membership_card_banner_container);
        mBannerLabel = ViewUtils.findViewInView(view, R.id.membership_card_banner_label);
        mBannerImage = ViewUtils.findViewInView(view, R.id.membership_card_banner);
        mQrCode = ViewUtils.findViewInView(view, R.id.membership_card_qr_code);
        mQrCodeLabel = ViewUtils.findViewInView(view, R.id.membership_card_qr_code_label);
        mMemberId = ViewUtils.findViewInView(view, R.id.membership_card_member_id);
        mTierText = ViewUtils.findViewInView(view, R.id.membership_card_tier);
        mTierContainer = ViewUtils.findViewInView(view, R.id.membership_card_tier_container);
        mTierEditLabel = ViewUtils.findViewInView(view, R.id.membership_card_tier_edit_label);

        // Only the banner label gets a click listener here; the tier container gets one in
        // updateContent, and only in edit mode.
        mBannerLabel.setOnClickListener(mBannerUpdater);
    }

    private boolean isEditMode() {
        return EDIT_MODE == mMode;
    }

    private void onBannerSaved(String bannerUri) {
        mBannerUri = bannerUri;
        mHasBanner = !TextUtils.isEmpty(bannerUri);
        updateBanner();
    }

    private void updateBanner() {
        // Before showContent binds the views this returns, leaving mBannerUri to be drawn later by
        // updateContent.
        if (mBannerImage == null) {
            return;
        }

        if (TextUtils.isEmpty(mBannerUri)) {
            mBannerImage.setImageDrawable(null);
            // In view mode the label is hidden, so its text is set only in edit mode.
            if (isEditMode()) {
                mBannerLabel.setText(R.string.membership_card_add_banner_label);
            }
            return;
        }

        ImageLoader.ImageRequest request = ImageLoader.with(getContext());
        request.load(mBannerUri);
        request.into(mBannerImage);
        if (isEditMode()) {
            mBannerLabel.setText(R.string.membership_card_remove_banner_label);
        }
    }

    private void updateContent() {
        if (!isEditMode()) {
            mBannerLabel.setVisibility(View.GONE);
            mTierContainer.setClickable(false);
            mTierEditLabel.setVisibility(View.GONE);
            mQrCode.setVisibility(View.VISIBLE);
            mQrCodeLabel.setVisibility(View.GONE);

            if (mProfile != null) {
                mMemberId.setText(getResources().getString(R.string.colon_string, mMemberIdLabel, mProfile.getMemberId()));
                // The QR code encodes the member ID and is set asynchronously through
                // mBarcodeGeneratedListener; with no profile, the ID text and the QR code stay
                // unset.
                BarcodeGenerator.generateDefaultBitmapAsync(mProfile.getMemberId(), BarcodeFormat.QR_CODE, mQrCodeWidth, mQrCodeHeight, mBarcodeGeneratedListener);
            }
        } else {
            mBannerLabel.setVisibility(View.VISIBLE);
            mTierContainer.setClickable(true);
            mTierContainer.setOnClickListener(mTierUpdater);
            mTierEditLabel.setVisibility(View.VISIBLE);
            // Edit mode shows the ID label alone and hides the QR code with INVISIBLE, which keeps
            // its space in the layout, showing mQrCodeLabel instead.
            mMemberId.setText(mMemberIdLabel);
            mQrCode.setVisibility(View.INVISIBLE);
            mQrCodeLabel.setVisibility(View.VISIBLE);
        }

        updateTierText();

        updateBanner();
    }

    private void updateTierText() {
        if (mTierText == null) {
            return;
        }

        if (TextUtils.isEmpty(mTierLabel)) {
            // An empty label becomes the default resource label and stays in mTierLabel, so a
            // later save stores that default text rather than an empty string.
            mTierLabel = mOriginalTierLabel;
        }

        if (isEditMode()) {
            mTierText.setText(mTierLabel);
        } else {
            if (mProfile != null) {
                // View mode shows the label combined with the profile's current tier through the
                // colon_string resource; with no profile the text is left as it is.
                mTierText.setText(getResources().getString(R.string.colon_string, mTierLabel, mProfile.getCurrentTier()));
            }
        }
    }
}
