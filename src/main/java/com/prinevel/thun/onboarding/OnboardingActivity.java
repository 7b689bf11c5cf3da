/*
 * Runs the onboarding flow: a three-page swipe pager, a row of dot indicators that follows the
 * selected page, and a next button that moves one page forward. The activity is the pager
 * adapter's listener, so the login and sign-up buttons on the last page open LoginActivity or
 * RegisterActivity. When started with the EXIT extra set to true, it opens straight on the last
 * page with paging turned off and the indicator hidden.
 */
package com.prinevel.thun.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.shake.BaseShakeActivity;

import com.prinevel.thun.auth.LoginActivity;
import com.prinevel.thun.auth.RegisterActivity;
import com.prinevel.uikit.widget.StellarViewPager;

import app.util.DisplayUtils;

import it.thun.app.THUN.R;

public class OnboardingActivity extends BaseShakeActivity implements OnboardingListener{

    /**
     * Shared by the click handler and the page-change listener, which hides it on the last page.
     */
    private Button nextButton;

    @Override
    public void onSignUpClicked() {
        Intent i = new Intent(OnboardingActivity.this, RegisterActivity.class);
        startActivity(i);
    }

    @Override
    public void onLoginClicked() {
        Intent i = new Intent(OnboardingActivity.this, LoginActivity.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // A 40dp gap between pages, converted to pixels for this display.
        int pageMargin = DisplayUtils.dpToPx(40f, this);
        final StellarViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new OnboardingPagerAdapter(this));
        viewPager.setPageMargin(pageMargin);

        LinearLayout pageIndicator = findViewById(R.id.page_indicator);
        buildPageIndicator(viewPager, pageIndicator);

        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int currentIndex = viewPager.getCurrentItem();
                // The page-change listener hides the button on the last page, so in normal use
                // this runs from page 0 or 1.
                if (currentIndex < viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(currentIndex+1, true);
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        // The listener from buildPageIndicator is already registered, so this jump to index 2 runs
        // onPageSelected, which marks the third dot and hides the next button even though the
        // indicator row is made invisible.
        if(bundle != null && bundle.getBoolean("EXIT", false)) {
            viewPager.setCurrentItem(2, false);
            viewPager.setPagingEnabled(false);
            pageIndicator.setVisibility(View.INVISIBLE);
            findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the indicator row from scratch with one dot per adapter page, each with 6dp on both
     * sides, and marks the pager's current page. It then registers a listener that moves the mark
     * as pages change. With one page or none, the row stays empty and the next button is hidden.
     */
    public void buildPageIndicator(ViewPager viewPager, final LinearLayout pageIndicator) {
        int margin = DisplayUtils.dpToPx(6f, this);
        final int pageCount = viewPager.getAdapter().getCount();
        pageIndicator.removeAllViews();

        if(pageCount <= 1) {
            nextButton.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < pageCount; i++) {

            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            imgLayoutParams.leftMargin = margin;
            imgLayoutParams.rightMargin = margin;
            imageView.setLayoutParams(imgLayoutParams);
            if (i == viewPager.getCurrentItem()) {
                imageView.setImageResource(R.drawable.stellar_page_indicator_selected);
            } else {
                imageView.setImageResource(R.drawable.stellar_page_indicator);
            }
            pageIndicator.addView(imageView);
        }
        pageIndicator.invalidate();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0, which matches a pager that opens on the first page.
            private int selectedPosition = 0;

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // For example, moving from page 0 to 1 marks dot 1, resets dot 0, stores 1 and
                // keeps the next button visible because 1 is below 2; reaching page 2 hides the
                // button.
                ImageView selectedIndicator = (ImageView) pageIndicator.getChildAt(i);
                if (selectedIndicator != null) {
                    selectedIndicator.setImageResource(R.drawable.stellar_page_indicator_selected);
                }

                ImageView previousIndicator = (ImageView) pageIndicator.getChildAt(selectedPosition);
                if (previousIndicator != null) {
                    previousIndicator.setImageResource(R.drawable.stellar_page_indicator);
                }

                selectedPosition = i;
                nextButton.setVisibility(i < pageCount - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public int getScreenName() {
        return R.string.screen_onboarding;
    }
}
