/*
 * Runs the add-special-date flow. Once the presenter's loadData delivers challenges,
 * showChallenges builds a pager with one question page per challenge and a dot indicator. The next
 * button advances only when the current page has an answer. On the last page it hands every
 * collected answer to the presenter and shows a blocking progress dialog. The presenter then calls
 * back showDateAdded, which opens the confirmation dialog and broadcasts the addition, or
 * showError; both dismiss the progress dialog. loadData is called last in onCreate so the pager
 * and button exist before any result arrives.
 */
package com.prinevel.thun.specialdates.add;

import it.thun.app.THUN.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.common.core.util.AlertUtils;
import app.ui.refresh.RefreshActivity;
import app.util.DisplayUtils;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.uikit.widget.StellarViewPager;


import java.util.HashMap;
import java.util.List;

public class AddSpecialDateActivity extends RefreshActivity<AddSpecialDateView, AddSpecialDatePresenter>
        implements AddSpecialDateView {

    /**
     * Holds the question pages; its adapter is set only in showChallenges, so the click handler
     * assumes challenges have already arrived.
     */
    private StellarViewPager pager;
    private Button nextButton;
    /**
     * Created on first use by showProgress and reused for every later show or dismiss.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_add_special_date;
    }

    @Override
    protected AddSpecialDatePresenter createPresenter() {
        return new AddSpecialDatePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title view is looked up inside the toolbar and given the activity title, because the
        // built-in title display is disabled just above.
        TextView titleTw = (TextView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_title);
        titleTw.setText(getTitle());

        findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);
        findViewById(R.id.first_cloud).setVisibility(View.INVISIBLE);

        // 36 dp converted to pixels for the current screen density, used as the gap between pages.
        int pageMargin = DisplayUtils.dpToPx(36.0F, this);
        pager = (StellarViewPager) findViewById(R.id.view_pager);
        pager.setPageMargin(pageMargin);
        pager.setPagingEnabled(false);

        nextButton = ((Button) findViewById(R.id.next_button));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                SpecialDatePagerAdapter adapter = (SpecialDatePagerAdapter) pager.getAdapter();

                // A page with an empty answer blocks both submitting and advancing, so the user
                // stays on it until something is entered.
                if (adapter.getQuestionFragment(position).getAnswer().isEmpty()) return;

                // Example: with three challenges the count is 3, so pressing next on position 2
                // submits the merged answers from collectAnswers and shows the progress dialog.
                if (position == adapter.getCount() - 1) {
                    getPresenter().submitAnswers(adapter.collectAnswers());
                    showProgress(true);
                }

                if (position < pager.getAdapter().getCount()) {
                    // The keyboard is closed before moving on so it does not stay open over the
                    // next question.
                    hideKeyboard();
                    pager.setCurrentItem(position + 1, true);
                }
            }
        });

        getPresenter().loadData();
    }

    /**
     * Draws one dot per page, each with a 6 dp margin on both sides. With zero or one page no dots
     * are drawn; with zero pages the next button is hidden, with one it shows the end text.
     */
    private void setupPageIndicator(ViewPager pager, final LinearLayout layout) {
        // 6 dp in pixels, used as each dot's left and right margin.
        int dotSize = DisplayUtils.dpToPx(6.0F, this);
        final int itemsCount = pager.getAdapter().getCount();
        layout.removeAllViews();

        if (itemsCount <= 1) {
            if (itemsCount == 0) {
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(R.string.end);
            }
            return;
        }

        for (int i = 0; i < itemsCount; i++) {
            ImageView dot = new ImageView(this);

            //set layout params
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = dotSize;
            params.rightMargin = dotSize;
            dot.setLayoutParams(params);

            //current item set to select else set to normal
            if (i == pager.getCurrentItem()) {
                dot.setImageResource(R.drawable.stellar_page_indicator_selected);
            } else {
                dot.setImageResource(R.drawable.stellar_page_indicator);
            }

            layout.addView(dot);
        }

        layout.invalidate();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Tracks the selected dot; it starts at 0 because the indicator is built right after a
            // fresh adapter is set, when the pager shows the first page.
            private int currentPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // getChildAt returns null for a position with no dot, so both lookups are guarded
                // before changing the image.
                ImageView imageView = (ImageView) layout.getChildAt(position);
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.stellar_page_indicator_selected);
                }
                //reset unselected dot to normal
                imageView = (ImageView) layout.getChildAt(currentPosition);
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.stellar_page_indicator);
                }
                currentPosition = position;
                // On reaching the last page the button text switches to the end label, matching
                // the single-page case handled above.
                if (position == itemsCount - 1) {
                    nextButton.setText(R.string.end);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //do nothing
            }
        });
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void showProgress(boolean enable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.special_date_add_progress));
            // Not cancelable, so the user cannot dismiss it while the submission is pending; only
            // showDateAdded or showError close it.
            progressDialog.setCancelable(false);
        }
        if (enable) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showChallenges(List<StellarChallenges.Model.Challenge> challenges) {
        pager.setAdapter(new SpecialDatePagerAdapter(getSupportFragmentManager(), challenges));
        // The offscreen limit equals the number of questions, so every page's fragment stays alive
        // once created and remains in the adapter's map for the answer checks and collectAnswers.
        pager.setOffscreenPageLimit(challenges.size());

        LinearLayout indicator = (LinearLayout) findViewById(R.id.page_indicator);
        setupPageIndicator(pager, indicator);
    }

    @Override
    public void showDateAdded(HashMap<String, String> fields) {
        showProgress(false);

        // Show the date added dialog
        FragmentManager fm = getSupportFragmentManager();
        DateAddedDialogFragment addedDialogFragment = DateAddedDialogFragment.newInstance(fields);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(addedDialogFragment, "ar_dialog");
        // Allowing state loss lets the dialog be added even if the result arrives after the
        // activity has saved its state; in that case the dialog may not survive a restore.
        transaction.commitAllowingStateLoss();

        // Broadcast that a special date was added
        Intent intent = new Intent("action_special_date_add");
        // Sent through the local broadcast manager, so only receivers inside this app registered
        // for this action learn that a date was added.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void showError(String error) {
        showProgress(false);
        // The progress dialog is hidden first so it does not cover the alert and the next button
        // can be pressed again.
        AlertUtils.showAlert(this, error);
    }
}
