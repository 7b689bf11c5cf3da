/*
 * Profile header card that shows an avatar image, name, email, an optional phone number and an
 * optional barcode. XML attributes set whether the avatar is editable and whether the barcode
 * appears. initialize reads those flags along with a resource switch that decides whether the
 * barcode encodes the card ID or the member ID. Barcodes are drawn asynchronously, and the image
 * becomes visible only once a bitmap arrives. setAvatarUri swaps in a chosen image and keeps its
 * URI for getAvatarUri.
 */
package com.prinevel.profile.ui.views;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import app.util.BarcodeGenerator;
import app.util.ImageLoader;
import app.util.TextFormatter;

import com.prinevel.profile.core.StellarNewProfile;


public class StellarProfileAvatarView extends RelativeLayout {
    private static final String TAG = "AvatarView";

    protected TextView mNameTextView;
    protected TextView mEmailTextView;
    protected TextView mContactNumberTextView;
    protected ImageView mBarcodeImageView;
    protected ImageView mAvatarImageView;
    protected ImageView mCircularEditButton;
    /**
     * Set only through setAvatarUri; initialize loads the server URL without touching it.
     */
    protected Uri mAvatarUri;

    /**
     * Format name passed to the by-name generator for member IDs.
     */
    private static final String BARCODE_FORMAT = "CODE_39";

    private final AvatarFieldViewAttribute mAvatarFieldViewAttribute;

    public StellarProfileAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.stellar_layout_profile_avatar, this);

        mAvatarImageView = findViewById(R.id.avatar_image_view);
        mNameTextView = findViewById(R.id.name_text_view);
        mEmailTextView = findViewById(R.id.email_text_view);
        mContactNumberTextView = findViewById(R.id.contact_number_text_view);
        mBarcodeImageView = findViewById(R.id.barcode_image_view);
        mCircularEditButton = (ImageView)findViewById(R.id.circular_edit_icon);

        mAvatarFieldViewAttribute = new AvatarFieldViewAttribute(context, attrs);
    }

    protected void generateCardIdBarcode(final String cardID) {
        // The int cast truncates the dimensions to whole pixels.
        int barcodeWidth = (int) getResources().getDimension(R.dimen.profile_barcode_width);
        int barcodeHeight = (int) getResources().getDimension(R.dimen.profile_barcode_height);

        // Card IDs are encoded as UPC_A.
        BarcodeGenerator.generateDefaultBitmapAsync(cardID, BarcodeFormat.UPC_A,
                barcodeWidth, barcodeHeight, new BarcodeGenerator.BarcodeCallback() {
                    String cardNumber = TextFormatter.format(cardID);

                    @Override
                    public void onBarcodeGenerated(Bitmap barcode) {
                        // A null bitmap leaves the view unchanged, so it keeps whatever visibility
                        // the layout or earlier calls gave it.
                        if (barcode != null) {
                            mBarcodeImageView.setImageBitmap(barcode);
                            mBarcodeImageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    protected void generateMemberIdBarcode(final String memberId) {
        int barcodeWidth = (int) getResources().getDimension(R.dimen.profile_barcode_width);
        int barcodeHeight = (int) getResources().getDimension(R.dimen.profile_barcode_height);
        // Member IDs use the named CODE_39 format rather than an enum constant.
        BarcodeGenerator.generateDefaultBitmapByNameAsync(memberId,
                BARCODE_FORMAT,
                barcodeWidth, barcodeHeight, new BarcodeGenerator.BarcodeCallback() {
                    String cardNumber = TextFormatter.format(memberId);

                    @Override
                    public void onBarcodeGenerated(Bitmap barcode) {
                        if (barcode != null) {
                            mBarcodeImageView.setImageBitmap(barcode);
                            mBarcodeImageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    public Uri getAvatarUri() {
        return mAvatarUri;
    }

    public void initialize(StellarNewProfile.Model.Profile data, OnClickListener clickListener) {
        // First and last name joined by one space.
        String memberName = data.getFirstName() + " " + data.getLastName();
        boolean editMode = mAvatarFieldViewAttribute.isInEditMode();
        // The resource flag chooses the card ID over the member ID for the barcode.
        boolean useCardIdForBarcode = getContext().getResources().getBoolean(R.bool.barcode_use_card_id);

        ImageLoader.ImageRequest imageRequest = ImageLoader.with(getContext());
        imageRequest.url(data.getAvatarUrl());
        imageRequest.placeholder(R.drawable.no_avatar);
        imageRequest.centerCrop();
        imageRequest.into(mAvatarImageView);
        mAvatarImageView.setContentDescription(getContext().getString(R.string.profile_image_description));
        mNameTextView.setText(memberName);
        mEmailTextView.setText(data.getEmail());
        // The phone is filled only when the layout shows its view; an empty number clears any
        // earlier text.
        if(mContactNumberTextView.getVisibility() == VISIBLE) {
            if(!data.getMobilePhone().isEmpty()) {
                mContactNumberTextView.setText(data.getMobilePhone());
            }
            else
                mContactNumberTextView.setText("");
        }

        if (mAvatarImageView != null) {
            // Edit mode makes the avatar clickable and shows the edit badge. Otherwise the
            // listener is removed, so one set by an earlier initialize no longer fires.
            if (editMode) {
                mAvatarImageView.setOnClickListener(clickListener);
                mCircularEditButton.setVisibility(View.VISIBLE);
            } else {
                mAvatarImageView.setOnClickListener(null);
                mCircularEditButton.setVisibility(View.GONE);
            }
        } else {
            // With no avatar view, the edit badge is hidden.
            mCircularEditButton.setVisibility(GONE);
        }

        // set barcode
        if (mAvatarFieldViewAttribute.isShowBarcode()) {
            if (useCardIdForBarcode) {
                generateCardIdBarcode(data.getCardId());
            } else {
                generateMemberIdBarcode(data.getMemberId());
            }

            mBarcodeImageView.setContentDescription(getContext().getString(R.string.barcode_image_description));
        } else {
            // A hidden barcode becomes GONE at once, while a shown one waits for the async
            // callback to become visible.
            mBarcodeImageView.setVisibility(View.GONE);
        }
    }

    public void setAvatarUri(Uri uri) {
        mAvatarUri = uri;
        // A null URI only clears the stored value; the current image stays.
        if (uri != null) {
            ImageLoader.ImageRequest imageRequest = ImageLoader.with(getContext());
            imageRequest.setUri(uri);
            imageRequest.into(mAvatarImageView);
        } else {
            Log.d(TAG, "Avatar URI was reset.");
        }
    }

    public void setBarcodeVisibility(boolean show) {
        // Only stores the flag; it takes effect at the next initialize.
        mAvatarFieldViewAttribute.setShowBarcode(show);
    }

    public void setIsInEditMode(boolean editMode) {
        // Only stores the flag; the click listener and edit badge change at the next initialize.
        mAvatarFieldViewAttribute.setInEditMode(editMode);
    }

    protected class AvatarFieldViewAttribute extends ProfileFieldAttributes {
        private boolean mShowBarcode;

        public AvatarFieldViewAttribute(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = StellarProfileAvatarView.this.getContext().getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.AvatarFieldView, 0, 0);

            try {
                // The barcode is shown unless the XML attribute turns it off.
                mShowBarcode = a.getBoolean(R.styleable.AvatarFieldView_showBarcode, true);
            } finally {
                a.recycle();
            }
        }

        public boolean isShowBarcode() {
            return mShowBarcode;
        }

        public void setShowBarcode(boolean showBarcode) {
            mShowBarcode = showBarcode;
        }
    }
}
