/*
 * Supplies the three onboarding pages to a ViewPager, inflating each page view when it is needed
 * and removing it when the pager drops it. Pages 0 and 1 share one layout filled with different
 * strings and icons. Page 2 has a login button and a sign-up button that call back into the
 * listener. Each page's header image is loaded with Glide using a center crop.
 */
package com.prinevel.thun.onboarding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import it.thun.app.THUN.R;

public class OnboardingPagerAdapter extends PagerAdapter {

    /**
     * May be null; both button handlers check it before calling.
     */
    private OnboardingListener listener;

    public OnboardingPagerAdapter(OnboardingListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Fixed at three, matching the positions handled in instantiateItem.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so comparing identity is
        // enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added to the container.
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){

        View pageView = null;
        switch (position) {
            case 2:
                pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.page_onboarding_2, container, false);

                pageView.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onLoginClicked();
                        }
                    }
                });

                pageView.findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSignUpClicked();
                        }
                    }
                });

                ImageView backgroundImageView2 = pageView.findViewById(R.id.header_image_view_2);
                // The header is loaded from a drawable resource and cropped to fill the image
                // view.
                RequestBuilder<Drawable> requestBuilder = Glide.with(pageView.getContext()).load(R.drawable.bg_header_onboard_2);
                requestBuilder.apply(new RequestOptions().centerCrop());
                requestBuilder.into(backgroundImageView2);
                break;
            case 1:
            // Pages 0 and 1 fall through to the same layout. Position 0 gets the voucher title,
            // the loyalty card text and the vouchers icon; position 1 gets the earn points title,
            // the challenges text and the points icon.
            case 0:
                pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.page_onboarding_1, container, false);

                TextView titleTextView = pageView.findViewById(R.id.title_text_view);
                titleTextView.setText(position == 0 ? R.string.onboard_voucher : R.string.onboard_earn_points);

                TextView detailTextView = pageView.findViewById(R.id.detail_text_view);
                detailTextView.setText(position == 0 ?  R.string.manage_your_loyalty_card : R.string.complete_challenges_and_missions);

                Drawable drawable = ContextCompat.getDrawable(container.getContext(), (position == 0 ? R.drawable.ic_onboard_vouchers : R.drawable.ic_onboard_points));
                ImageView imageView = pageView.findViewById(R.id.image_view);
                ViewCompat.setElevation(imageView, 16f);
                imageView.setImageDrawable(drawable);

                ImageView backgroundImageView = pageView.findViewById(R.id.header_image_view);
                // requestBuilder was declared in the case 2 branch, and a switch body is one
                // scope, so this line only assigns it.
                requestBuilder = Glide.with(pageView.getContext()).load(R.drawable.bg_header_onboard);
                requestBuilder.apply(new RequestOptions().centerCrop());
                requestBuilder.into(backgroundImageView);
                break;
        }

        // The pager expects each page to be added to the container and returned as its key.
        container.addView(pageView);
        return pageView;
    }

}
