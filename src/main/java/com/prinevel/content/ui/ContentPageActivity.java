/*
 * Hosts a content page fragment under a toolbar. The static launchers build an implicit intent
 * with the CONTENT_PAGE action and content_page_* extras. onCreate copies those extras into the
 * fragment's arguments, sets the title, and records the screen name. getScreenName picks the first
 * non-zero value from three sources, in order: a static override set by setScreenName, the
 * intent's screen name, and the generic content-page screen. onCreate clears the static override,
 * so setScreenName only takes effect when called after the activity has been created.
 */
package com.prinevel.content.ui;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.sdk.ActionIntents;
import app.shake.BaseShakeActivity;

public class ContentPageActivity extends BaseShakeActivity {
    /**
     * Static, so shared by every instance; set by setScreenName and cleared on every create. 0 means
     * unset, and getScreenName then falls back to this instance's screen name from the intent.
     */
    private static int mScreenName;

    /**
     * Screen name from this instance's intent. 0 means unset, and getScreenName then falls back to
     * the generic content-page screen.
     */
    private int mIntentScreenName;

    /**
     * Each of the four one-argument helpers opens a fixed page with its title, page name and
     * screen resource, and with external links and zoom both off.
     */
    public static void getContactUs(Context context) {
        loadContentPageinActivity(context, context.getString(R.string.contact_title), context.getString(R.string.contact_content_page), R.string.screen_contact, false, false);
    }

    public static void getFAQS(Context context) {
        loadContentPageinActivity(context, context.getString(R.string.faqs_title), context.getString(R.string.faqs_content_page), R.string.screen_faq, false, false);
    }

    public static void getPrivacyPolicy(Context context) {
        loadContentPageinActivity(context, context.getString(R.string.privacy_title), context.getString(R.string.privacy_content_page), R.string.screen_privacy, false, false);
    }

    public static void getTerms(Context context) {
        loadContentPageinActivity(context, context.getString(R.string.terms_title), context.getString(R.string.terms_content_page), R.string.screen_terms, false, false);
    }

    /**
     * Carries no screen name and no URL suffix, so onCreate stores 0 for the screen, getScreenName
     * falls back to the generic screen, and the fragment appends "".
     */
    public static void loadContentPageinActivity(Context context, String title, String contentPageName, boolean openUrlExternally, boolean allowZoom) {
        Intent intent = new Intent();
        intent.putExtra("content_page_title", title);
        intent.putExtra("content_page_name", contentPageName);
        intent.putExtra("content_page_open_url_externally", openUrlExternally);
        intent.putExtra("content_page_allow_zoom", allowZoom);
        // No component is set, so the action string from ActionIntents alone selects which
        // activity receives the intent.
        intent.setAction(ActionIntents.CONTENT_PAGE.getAction(context));
        context.startActivity(intent);
    }

    /**
     * The suffix is concatenated directly onto the fetched page URL by the fragment. For example,
     * a page URL ending in /faq with addStringToUrl "?a=1" loads /faq?a=1.
     */
    public static void loadContentPageinActivity(Context context, String title, String contentPageName, String addStringToUrl, boolean openUrlExternally, boolean allowZoom) {
        Intent intent = new Intent();
        intent.putExtra("content_page_title", title);
        intent.putExtra("content_page_append_string_to_url", addStringToUrl);
        intent.putExtra("content_page_name", contentPageName);
        intent.putExtra("content_page_open_url_externally", openUrlExternally);
        intent.putExtra("content_page_allow_zoom", allowZoom);
        intent.setAction(ActionIntents.CONTENT_PAGE.getAction(context));
        context.startActivity(intent);
    }

    /**
     * The only launcher that sets wrap_content, which makes the fragment enable a wide viewport
     * and overview mode.
     */
    public static void loadContentPageinActivity(Context context, String title, String contentPageName, boolean openUrlExternally, boolean allowZoom, boolean wrapContent) {
        Intent intent = new Intent();
        intent.putExtra("content_page_title", title);
        intent.putExtra("content_page_name", contentPageName);
        intent.putExtra("content_page_open_url_externally", openUrlExternally);
        intent.putExtra("content_page_allow_zoom", allowZoom);
        intent.putExtra("content_page_wrap_content", wrapContent);
        intent.setAction(ActionIntents.CONTENT_PAGE.getAction(context));
        context.startActivity(intent);
    }

    /**
     * Same pages as the one-argument helpers, but the link and zoom flags come from the caller.
     */
    public static void getContactUs(Context context, boolean openUrlExternally, boolean allowZoom) {
        loadContentPageinActivity(context, context.getString(R.string.contact_title), context.getString(R.string.contact_content_page), R.string.screen_contact, openUrlExternally, allowZoom);
    }

    public static void getFAQS(Context context, boolean openUrlExternally, boolean allowZoom) {
        loadContentPageinActivity(context, context.getString(R.string.faqs_title), context.getString(R.string.faqs_content_page), R.string.screen_faq, openUrlExternally, allowZoom);
    }

    public static void getPrivacyPolicy(Context context, boolean openUrlExternally, boolean allowZoom) {
        loadContentPageinActivity(context, context.getString(R.string.privacy_title), context.getString(R.string.privacy_content_page), R.string.screen_privacy, openUrlExternally, allowZoom);
    }

    public static void getTerms(Context context, boolean openUrlExternally, boolean allowZoom) {
        loadContentPageinActivity(context, context.getString(R.string.terms_title), context.getString(R.string.terms_content_page), R.string.screen_terms, openUrlExternally, allowZoom);
    }

    /**
     * The only variant that carries a screen name; onCreate copies it into mIntentScreenName.
     */
    public static void loadContentPageinActivity(Context context, String title, String contentPageName, int screenName, boolean openUrlExternally, boolean allowZoom) {
        Intent intent = new Intent();
        intent.putExtra("content_page_title", title);
        intent.putExtra("content_page_name", contentPageName);
        intent.putExtra("content_screen_name", screenName);
        intent.putExtra("content_page_open_url_externally", openUrlExternally);
        intent.putExtra("content_page_allow_zoom", allowZoom);
        intent.setAction(ActionIntents.CONTENT_PAGE.getAction(context));
        context.startActivity(intent);
    }

    /**
     * Lasts only until the next onCreate, which clears mScreenName.
     */
    public static void setScreenName(int screenName) {
        mScreenName = screenName;
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * Factory hook: onCreate installs whatever this returns, so a subclass can supply a
     * specialised fragment.
     */
    protected ContentPageFragment getContentPageFragment() {
        return new ContentPageFragment();
    }

    /**
     * Example: after setScreenName(R.string.screen_faq) this returns screen_faq. With no override
     * and an intent from getTerms it returns screen_terms. With neither it caches and returns
     * screen_content_page.
     */
    @Override
    public int getScreenName() {
        if (mScreenName != 0)
            return mScreenName;
        if (mIntentScreenName == 0)
            mIntentScreenName = R.string.screen_content_page;
        return mIntentScreenName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide container_view for the fragment, and may provide a toolbar.
        setContentView(R.layout.stellar_activity_content_page);

        // Initialize toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // A new fragment is created on every onCreate, including re-creation with saved state, and
        // the replace below swaps it in.
        Fragment fragment = getContentPageFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Retrieve the content page name and title from the extras
        if (getIntent() != null) {
            Bundle args = new Bundle();
            // Missing extras fall back to empty strings and false, which the fragment treats as no
            // page name, no suffix, and all options off.
            args.putString("content_page_name", getIntent().getExtras().getString("content_page_name", ""));
            args.putString("content_page_append_string_to_url", getIntent().getExtras().getString("content_page_append_string_to_url", ""));
            args.putBoolean("content_page_open_url_externally", getIntent().getExtras().getBoolean("content_page_open_url_externally", false));
            args.putBoolean("content_page_allow_zoom", getIntent().getExtras().getBoolean("content_page_allow_zoom", false));
            args.putBoolean("content_page_wrap_content", getIntent().getExtras().getBoolean("content_page_wrap_content", false));
            fragment.setArguments(args);
            String title = getIntent().getStringExtra("content_page_title");
            getSupportActionBar().setTitle(title != null ? title : "");
            // Set on every create. An intent without a screen name leaves it at 0, which means the
            // default screen.
            mIntentScreenName = getIntent().getExtras().getInt("content_screen_name", 0);
            // Clearing the override here means a setScreenName call made before startActivity is
            // lost once this activity is created.
            mScreenName = 0;
        }

        transaction.replace(R.id.container_view, fragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
