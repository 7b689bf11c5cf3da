/*
 * Shows a circular avatar with an optional club badge. The style attribute read at construction
 * picks one of two layouts and their default background. setThunClubStatus then swaps the
 * background and badge by status, and setAvatarUrl stores the URL and loads it through Glide.
 */
package com.prinevel.thun.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import it.thun.app.THUN.R;

public class ProfileImageView extends FrameLayout {

    ImageView imageView;
    TextView badgeView;
    String avatarUrl;
    /**
     * 0 is the default style. Any other value selects the drawer layout and the drawer background.
     */
    int style;

    public ProfileImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        TypedArray attr = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.ProfileImage,
                0, 0);
        // Reads index 0 of R.styleable.ProfileImage. An absent attribute gives 0.
        this.style = attr.getInt(0, 0);
        attr.recycle();

        if (this.style == 0) {
            inflate(context, R.layout.view_profile_image, this);
        } else {
            inflate(context, R.layout.view_profile_image_drawer, this);
        }

        imageView = findViewById(R.id.piv_image);
        badgeView = findViewById(R.id.piv_badge);
    }

    /**
     * Also hides the badge, which each of the three club variants makes visible.
     */
    private void applyDefaultBackground() {
        Drawable drawable;
        if (this.style == 0) {
            drawable = getContext().getResources().getDrawable(R.drawable.bg_profile);
        } else {
            drawable = getContext().getResources().getDrawable(R.drawable.bg_profile_drawer);
        }
        imageView.setBackground(drawable);
        badgeView.setVisibility(GONE);
    }

    private void applyGoldBackground() {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.bg_profile_gold);
        imageView.setBackground(drawable);
        badgeView.setText(R.string.thun_club_gold);
        badgeView.setBackgroundResource(R.drawable.bg_profile_badge_gold);
        badgeView.setVisibility(VISIBLE);
    }

    private void applyGoldPlusBackground() {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.bg_profile_gold_plus);
        imageView.setBackground(drawable);
        badgeView.setText(R.string.thun_club_gold_plus);
        badgeView.setBackgroundResource(R.drawable.bg_profile_badge_gold_plus);
        badgeView.setVisibility(VISIBLE);
    }

    private void applyPlatinumBackground() {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.bg_profile_platinum);
        imageView.setBackground(drawable);
        badgeView.setText(R.string.thun_club_platinum);
        badgeView.setBackgroundResource(R.drawable.bg_profile_badge_platinum);
        badgeView.setVisibility(VISIBLE);
    }

    /**
     * -1 means no placeholder, since only positive drawable ids are applied.
     */
    public void loadAvatar(String avatarUrl) {
        loadAvatarResized(avatarUrl, -1);
    }

    /**
     * Only a positive placeholder id is applied. The image is circle-cropped and shown without a
     * fade-in. This method does not update avatarUrl.
     */
    public void loadAvatarResized(String avatarUrl, int placeholder) {
        RequestBuilder<Drawable> glide;

        RequestOptions requestOptions = RequestOptions.circleCropTransform().dontAnimate();
        if (placeholder > 0) {
            requestOptions = requestOptions.placeholder(placeholder);
        }

        glide = Glide.with(getContext()).
                load(avatarUrl);

        glide.apply(requestOptions);

        glide.into(imageView);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * An empty or null URL is stored but not loaded, so the previously loaded image stays.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        if (!TextUtils.isEmpty(avatarUrl)) {
            loadAvatar(avatarUrl);
        }
    }

    @Override
    public void setElevation(float elevation) {
        // Forwarded to the image and badge only. The frame's own elevation is left unchanged.
        ViewCompat.setElevation(imageView, elevation);
        ViewCompat.setElevation(badgeView, elevation);
    }

    /**
     * Status 1 is gold, 2 is platinum and 3 is gold plus, each showing a badge. Any other value
     * restores the style's default background and hides the badge.
     */
    public void setThunClubStatus(int clubStatus) {
        switch (clubStatus) {
            case 1:
                applyGoldBackground();
                break;
            case 2:
                applyPlatinumBackground();
                break;
            case 3:
                applyGoldPlusBackground();
                break;
            default:
                applyDefaultBackground();
        }
    }
}
