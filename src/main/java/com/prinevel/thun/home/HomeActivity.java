/*
 * Runs the home screen: a navigation drawer whose header shows the member's profile, club-tier
 * background, favorite store and message badge, above a column of child fragments that refresh
 * together on swipe. HomePresenter supplies the profile and favorite store through showProfile and
 * showFavoriteShop. Completions arriving through ContentRefreshListener count down
 * pendingRefreshCount, and together with the presenter's refreshing flag this decides when the
 * base class is told the refresh finished. Only then do the message, date reminder and advent
 * calendar overlays reload. Local broadcasts trigger partial reloads, and a preference listener
 * attached between onResume and onPause keeps the badge current.
 */
package com.prinevel.thun.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import app.sdk.ActionIntents;
import app.sdk.core.base.application.BaseApplication;
import sdk.analytics.tracking.AnalyticsTracker;
import app.common.core.util.AlertUtils;
import app.mobile.sdk.util.PreferenceStore;
import app.ui.refresh.RefreshActivity;
import app.util.ViewUtils;
import com.prinevel.fcm.PushRegistration;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.thun.assistance.AssistanceActivity;
import com.prinevel.thun.card.YourCardActivity;
import com.prinevel.thun.customViews.BadgeView;
import com.prinevel.thun.customViews.ProfileImageView;
import com.prinevel.thun.specialdates.cta.SpecialDatesCtaFragment;
import com.prinevel.thun.specialdates2.SpecialDateReminderFragment;
import com.prinevel.thun.earnPoints.challenges.EarnPointsActivity;
import com.prinevel.thun.home.heart.HeartHomeFragment;
import com.prinevel.thun.home.inappmessage.InAppMessageFragment;
import com.prinevel.thun.home.offers.AdventCalendarFragment;
import com.prinevel.thun.info.ThunLoversActivity;
import com.prinevel.thun.messages.MessagesListActivity;
import com.prinevel.thun.profile.ProfileActivity;
import com.prinevel.thun.profile.ThunProfile;
import com.prinevel.thun.specialdates.add.SpecialDateIntroActivity;
import com.prinevel.thun.specialdates.list.SpecialDatesActivity;
import com.prinevel.thun.stores.StoreLocatorActivity;
import com.prinevel.thun.stores.nearest.NearestStoreFragment;
import com.prinevel.thun.stores.nearest.SettingsDialogFragment;
import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.VouchersActivity;
import com.prinevel.thun.vouchers.VouchersDownloadListener;
import com.prinevel.thun.vouchers.ar.ZapparUtil;
import com.prinevel.thun.vouchers.list.VouchersFragment;
import com.prinevel.thun.vouchers.tiers.TierVouchersFragment;

import it.thun.app.THUN.R;

import java.util.List;

public class HomeActivity extends RefreshActivity<HomeView, HomePresenter>
        implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener,
        HomeView,
        VouchersDownloadListener,
        ContentRefreshListener,
        InAppMessageFragment.Listener,
        DialogInterface.OnDismissListener,
        AdventCalendarFragment.AdventCalendarListener,
        SpecialDateReminderFragment.SpecialDateReminderListener {


    // Number of child fragments whose refresh has not reported back yet.
    private int pendingRefreshCount = 0;
    /**
     * Content fragments created in addFragments; onRefresh counts and refreshes each non-null one,
     * and the earn-points broadcast refreshes the tier vouchers and highlights fragments directly.
     */
    private HeartHomeFragment heartProgressFragment;
    private NearestStoreFragment nearestShopFragment;
    private TierVouchersFragment tierVouchersFragment;
    private SpecialDatesCtaFragment specialDatesFragment;
    /**
     * Overlay cards (this one, adventCalendarFragment and dateReminderFragment) are dismissed when
     * a refresh starts and reloaded only once it has fully completed.
     */
    private InAppMessageFragment messageCardFragment;
    private VouchersFragment highlightsFragment;

    private DrawerLayout drawerLayout;
    private ProfileImageView profileImageView;
    private TextView nameTextView;
    private TextView favoriteShopTextView;
    private ImageView backgroundView;

    private BadgeView badgeView;
    private SharedPreferences.OnSharedPreferenceChangeListener badgePreferenceListener;

    /**
     * Picks the drawer's dates entry: true opens the dates list, false the intro screen; set from
     * the profile and forced true by the special-date-add broadcast.
     */
    private boolean hasSpecialDates;
    private AdventCalendarFragment adventCalendarFragment;
    private SpecialDateReminderFragment dateReminderFragment;
    private BroadcastReceiver specialDatesReceiver;

    /**
     * Shared by the drawer's buy-online entry and the shop-online card.
     */
    private static String websiteUrl = "https://www.store.example";

    /**
     * Called just before the messages list opens, so the count is gone once the user has seen it.
     */
    private void clearBadgeCount() {
        PreferenceStore preferenceStore = new PreferenceStore(this);
        preferenceStore.remove("badge_count");
    }

    /**
     * Used before moving to another screen so the drawer isn't still open on return; does nothing
     * when it is already closed.
     */
    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * True while any of the three overlay containers is showing; the dismiss callbacks use it so
     * heart_top_space collapses only when the last overlay goes away.
     */
    private boolean hasVisibleFragmentContainer() {
        return findViewById(R.id.advent_calendar_container).getVisibility() == View.VISIBLE ||
                findViewById(R.id.message_container).getVisibility() == View.VISIBLE ||
                findViewById(R.id.date_reminder_container).getVisibility() == View.VISIBLE;
    }

    /**
     * Each fragment goes into its container through its own replace transaction, so a container
     * never holds two of them; the fields keep the instances for refresh, broadcasts and overlay
     * callbacks.
     */
    private void addFragments() {
        heartProgressFragment = new HeartHomeFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.heart_progress_fragment, heartProgressFragment);
        fragmentTransaction.commit();

        tierVouchersFragment = new TierVouchersFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.tier_vouchers_fragment, tierVouchersFragment);
        fragmentTransaction.commit();

        specialDatesFragment = new SpecialDatesCtaFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.special_dates_cta_container, specialDatesFragment);
        fragmentTransaction.commit();

        nearestShopFragment = new NearestStoreFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.nearest_shop_container, nearestShopFragment);
        fragmentTransaction.commit();

        highlightsFragment = VouchersFragment.newInstanceWithoutStore(1, false);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.highlights_container, highlightsFragment);
        fragmentTransaction.commit();

        dateReminderFragment = new SpecialDateReminderFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.date_reminder_container, dateReminderFragment);
        fragmentTransaction.commit();

        messageCardFragment = new InAppMessageFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.message_container, messageCardFragment);
        fragmentTransaction.commit();

        adventCalendarFragment = new AdventCalendarFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.advent_calendar_container, adventCalendarFragment);
        fragmentTransaction.commit();
    }

    /**
     * Wires the toolbar, drawer and header; the header fields found here are filled later by
     * showProfile and showFavoriteShop, and each clickable view routes to onClick.
     */
    private void setupViews() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Toolbar badge that updateBadgeCount shows or hides.
        badgeView = new BadgeView(this, toolbar);

        // Set up the navigation drawer.
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState aligns the drawer indicator on the toolbar with the drawer's current open or
        // closed state.
        drawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The NavigationView's first child is its menu list; only its scroll bar is hidden.
        navigationView.getChildAt(0).setVerticalScrollBarEnabled(false);

        View headerView = navigationView.getHeaderView(0);
        headerView.findViewById(R.id.notif_image_view).setOnClickListener(this);
        headerView.findViewById(R.id.favorite_shop_container).setOnClickListener(this);
        backgroundView = headerView.findViewById(R.id.background_view);
        nameTextView = headerView.findViewById(R.id.name_text_view);
        nameTextView.setOnClickListener(this);
        favoriteShopTextView = headerView.findViewById(R.id.favorite_shop_text_view);

        profileImageView = headerView.findViewById(R.id.profile_image);
        profileImageView.setOnClickListener(this);

        ViewCompat.setElevation(headerView.findViewById(R.id.nav_shop_image), 16);

        headerView.findViewById(R.id.favorite_shop_container).setOnClickListener(this);

        findViewById(R.id.vouchers_card_view).setOnClickListener(this);
        findViewById(R.id.points_card_view).setOnClickListener(this);
        findViewById(R.id.shop_online_card_view).setOnClickListener(this);
        ViewCompat.setElevation(findViewById(R.id.shop_online_image_view), 16);
    }

    private void openUrl(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The favorite text view's tag holds the Place set by showFavoriteShop, so a non-null tag
     * tells the store locator a favorite already exists.
     */
    private void openStoreLocator() {
        Intent intent = new Intent(this, StoreLocatorActivity.class);
        boolean haveFavorite = favoriteShopTextView.getTag() != null;
        intent.putExtra("have_favorite", haveFavorite);
        startActivity(intent);
    }

    /**
     * Called from onResume. The listener is created once and reused so stopBadgeObserver
     * unregisters the same instance, and the field keeps it strongly reachable because
     * SharedPreferences holds registered listeners only weakly. The immediate update picks up any
     * count written while the screen was paused.
     */
    private void startBadgeObserver() {
        if (badgePreferenceListener == null) {
            badgePreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
                    if ("badge_count".equals(key)) {
                        updateBadgeCount();
                    }
                }
            };
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(badgePreferenceListener);

        updateBadgeCount();
    }

    // Asks once, on the third launch, to enable notifications if they are off.
    private void handleLaunchCount() {
        PreferenceStore preferenceStore = new PreferenceStore(this);
        // Defaults to 1 when unset. Trace: the first creation reads 1 and stores 2, the second
        // stores 3, the third reads 3 and stores 4 (showing the dialog only if notifications are
        // off), and every later one reads 4 and returns without writing.
        int launchCount = preferenceStore.getInt("launch_count", 1);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        boolean isNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();

        // Past the third launch the counter stops changing, so the dialog cannot appear again.
        if (launchCount > 3) {
            return;
        }

        if (!isNotificationsEnabled && launchCount == 3) {
            // The counter is saved before the dialog shows, so a recreation while the dialog is up
            // reads 4 and doesn't ask a second time.
            preferenceStore.putInt("launch_count", launchCount + 1);
            preferenceStore.save();

            SettingsDialogFragment dialog = SettingsDialogFragment
                    .newInstance(2,
                            R.string.notification_permission_title,
                            R.string.notification_permission_detail,
                            R.string.go_to_settings);
            dialog.show(getSupportFragmentManager(), "notification_dialog");
            return;
        }

        preferenceStore.putInt("launch_count", launchCount + 1);
        preferenceStore.save();
    }

    /**
     * Paired with startBadgeObserver through onPause, so badge updates stop while the screen is in
     * the background.
     */
    private void stopBadgeObserver() {
        if (badgePreferenceListener != null) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .unregisterOnSharedPreferenceChangeListener(badgePreferenceListener);
        }
    }

    /**
     * Reads the count as a string, empty when absent; a non-empty value fills the drawer header
     * label and the standalone toolbar badge, and an empty one hides the toolbar badge.
     */
    private void updateBadgeCount() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String badgeCount = sharedPreferences.getString("badge_count", "");

        final TextView badgeCountTextView = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.badge_count);
        ViewUtils.setTextOrHide(badgeCountTextView, badgeCount);

        if (!TextUtils.isEmpty(badgeCount)) {
            badgeView.showStandalone();
            badgeView.setText(badgeCount);
        } else {
            badgeView.hide();
        }
    }

    /**
     * Maps the club status to the header background: 1 gold, 2 platinum, 3 gold_plus, and any
     * other value, including 0 or negatives, the plain header.
     */
    private int getNavHeaderDrawable(final int clubStatus) {
        switch (clubStatus) {
            case 1: {
                return R.drawable.bg_header_nav_gold;
            }
            case 2: {
                return R.drawable.bg_header_nav_platinum;
            }
            case 3: {
                return R.drawable.bg_header_nav_gold_plus;
            }
            default: {
                return R.drawable.bg_header_nav;
            }
        }
    }

    /**
     * Every branch, and any id not matched here, ends in closeDrawer and returns true, so the tap
     * is always treated as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_card) {
            Intent cardIntent = new Intent(this, YourCardActivity.class);
            startActivity(cardIntent);
        } else if (id == R.id.nav_vouchers) {
            Intent vouchersIntent = new Intent(this, VouchersActivity.class);
            startActivity(vouchersIntent);
        } else if (id == R.id.nav_points) {
            Intent pointsEarningIntent = new Intent(this, EarnPointsActivity.class);
            startActivity(pointsEarningIntent);
        } else if (id == R.id.nav_dates) {
            if (hasSpecialDates) {
                Intent datesIntent = new Intent(this, SpecialDatesActivity.class);
                startActivity(datesIntent);
            }
            else {
                Intent introIntent = new Intent(this, SpecialDateIntroActivity.class);
                startActivity(introIntent);
            }
        } else if (id == R.id.nav_shops) {
            openStoreLocator();
        } else if (id == R.id.nav_buy_online) {
            AnalyticsTracker.trackScreen(this, R.string.screen_nav_thun_website);
            openUrl(websiteUrl);
        } else if (id == R.id.nav_thun_program) {
            final Intent loyaltyInfoIntent = new Intent(this, ThunLoversActivity.class);
            startActivity(loyaltyInfoIntent);
        } else if(id == R.id.nav_settings) {
            Intent settingsIntent = new Intent(this, AssistanceActivity.class);
            startActivity(settingsIntent);
        } else if (id == R.id.nav_logout) {
            AnalyticsTracker.trackScreen(this, R.string.screen_logout);
            // The action is the package name plus ".ONBOARDING", e.g. package a.b gives
            // a.b.ONBOARDING; it is handed to the application's restartWithAction.
            final String ON_BOARDING_ACTION = String.format("%s.%s", getApplicationContext().getPackageName(), "ONBOARDING");

            BaseApplication application = (BaseApplication) getApplication();
            application.restartWithAction(ON_BOARDING_ACTION);
        }


        closeDrawer();
        return true;
    }


    /**
     * Each overlay's shown callback reveals its own container and the spacer above the heart
     * fragment.
     */
    @Override
    public void onMessageShown() {
        findViewById(R.id.message_container).setVisibility(View.VISIBLE);
        findViewById(R.id.heart_top_space).setVisibility(View.VISIBLE);
    }

    /**
     * Hides only its own container; the spacer stays while another overlay is still visible.
     */
    @Override
    public void onMessageDismissed() {
        findViewById(R.id.message_container).setVisibility(View.GONE);

        if (!hasVisibleFragmentContainer()) {
            findViewById(R.id.heart_top_space).setVisibility(View.GONE);
        }
    }

    /**
     * Called when the advent calendar has offers to show; its container and the spacer become
     * visible.
     */
    @Override
    public void onOffersLoaded() {
        findViewById(R.id.advent_calendar_container).setVisibility(View.VISIBLE);
        findViewById(R.id.heart_top_space).setVisibility(View.VISIBLE);
    }

    /**
     * Same spacer rule as onMessageDismissed, applied to the advent calendar container.
     */
    @Override
    public void onAdventCalendarHidden() {
        findViewById(R.id.advent_calendar_container).setVisibility(View.GONE);

        if (!hasVisibleFragmentContainer()) {
            findViewById(R.id.heart_top_space).setVisibility(View.GONE);
        }
    }

    /**
     * Shown and dismissed callbacks of the date reminder fragment, following the same
     * container-and-spacer pattern.
     */
    @Override
    public void onShown() {
        findViewById(R.id.date_reminder_container).setVisibility(View.VISIBLE);
        findViewById(R.id.heart_top_space).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismissed() {
        findViewById(R.id.date_reminder_container).setVisibility(View.GONE);

        if (!hasVisibleFragmentContainer()) {
            findViewById(R.id.heart_top_space).setVisibility(View.GONE);
        }
    }

    @Override
    public void onVouchersDownloadSuccess(final List<VoucherLoader.VoucherItem> vouchers) {
    }

    @Override
    public void onVouchersDownloadFailure() {
    }

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter();
    }

    /**
     * The special-dates flag is set before the lifecycle check, so drawer navigation stays correct
     * even when the views are no longer usable; an empty dates list makes it false. Past the
     * check, the header gets the name on two lines, the tier ring and avatar, and the tier
     * background through Glide, and the member id and name are stored through ZapparUtil.
     */
    @Override
    public void showProfile(final ThunProfile.Profile profile) {
        hasSpecialDates = !profile.getSpecialDates().isEmpty();

        // Stops before touching views once the activity is finishing or destroyed; Glide.with
        // rejects a destroyed activity.
        if (isFinishing() || ViewUtils.isActivityDestroyed(this)) {
            return;
        }
        nameTextView.setText(profile.getFirstName() + "\n" + profile.getLastName());

        profileImageView.setElevation(16);
        profileImageView.setThunClubStatus(profile.getThunClubStatus());
        profileImageView.loadAvatar(profile.getAvatarUrl());

        Glide.with(this)
                .load(getNavHeaderDrawable(profile.getThunClubStatus()))
                .into(backgroundView);

        ZapparUtil.setMemberId(this, profile.getIntegrationId());
        ZapparUtil.setMemberName(this, profile.getFirstName(), profile.getLastName());
    }

    /**
     * A null place, which HomePresenter sends when the profile has no favorite, shows the
     * choose-your-favorite prompt. The place itself is stored as the view's tag, which onClick and
     * openStoreLocator read to decide whether a favorite exists.
     */
    @Override
    public void showFavoriteShop(final StellarPlaces.Model.Place place) {
        String shopName = place == null ? getString(R.string.choose_your_favorite) : place.getLabel();
        favoriteShopTextView.setText(String.format(getString(R.string.format_favorite_shop), shopName));
        favoriteShopTextView.setTag(place);
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public int getScreenName() {
        return R.string.screen_home;
    }

    /**
     * Back first closes an open drawer and leaves the screen only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notif_image_view: {
                clearBadgeCount();

                Intent intent = new Intent(this, MessagesListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.name_text_view:
            case R.id.profile_image: {
                closeDrawer();
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("profile_view_mode_key", ActionIntents.ProfileViewMode.EDIT);
                startActivity(intent);
                break;
            }
            case R.id.favorite_shop_container: {
                closeDrawer();
                // No tag means no favorite yet, so the store locator opens instead of a store
                // page; otherwise the Place tag is serialized with Gson and sent as the "place"
                // extra of the store-detail action.
                if (favoriteShopTextView.getTag() == null) {
                    openStoreLocator();
                } else {
                    final String place = new Gson().toJson(favoriteShopTextView.getTag());
                    Intent intent = new Intent(ActionIntents.StoreDetail.getAction(this));
                    intent.putExtra("place", place);
                    startActivity(intent);
                }
                break;
            }
            case R.id.vouchers_card_view: {
                Intent intent = new Intent(this, VouchersActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.points_card_view: {
                Intent intent = new Intent(this, EarnPointsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.shop_online_card_view: {
                AnalyticsTracker.trackScreen(this, R.string.screen_nav_shop_online);
                openUrl(websiteUrl);
                break;
            }
        }
    }

    /**
     * Views and fragments are set up before anything can refresh or receive broadcasts; the two
     * receivers registered here are removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
        addFragments();

        PushRegistration.register(this);

        // Starts on the content view; tapping the error view switches back to content and retries
        // through onRefresh.
        showContent();
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
                onRefresh();
            }
        });

        // Counts this creation toward the notification prompt.
        handleLaunchCount();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_favorite_change");
        filter.addAction("action_profile_change");
        filter.addAction("action_update_profile_challenge");
        filter.addAction("action_earn_points");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);

        IntentFilter filterSpecialDates = new IntentFilter();
        filterSpecialDates.addAction("action_special_date_add");
        // Only flips the flag, so the next dates entry opens the list instead of the intro; the
        // profile is not reloaded.
        specialDatesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                hasSpecialDates = true;
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(specialDatesReceiver, filterSpecialDates);
    }

    /**
     * Built as a field initializer, so it already exists when onCreate registers it. Profile
     * changes reload everything through loadData, favorite and challenge changes go through
     * refreshData, and earned points refresh only the tier vouchers and highlights fragments.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                if (action.equals("action_profile_change")) {
                    getPresenter().loadData();
                } else if (action.equals("action_favorite_change") ||
                        action.equals("action_update_profile_challenge")) {
                    getPresenter().refreshData();
                } else if (action.equals("action_earn_points")) {
                    tierVouchersFragment.onRefresh();
                    highlightsFragment.onRefresh();
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Both local receivers are unregistered before super.onDestroy, matching their
        // registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(specialDatesReceiver);
        super.onDestroy();
    }

    /**
     * Adds the nearest-store fragment only when the field is null, so a dismissed dialog never
     * replaces an existing instance.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (nearestShopFragment == null) {
            nearestShopFragment = new NearestStoreFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nearest_shop_container, nearestShopFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Reached when the presenter side of a refresh finishes. If content fragments are still
     * pending, completion is left to the last onContentRefresh call, which checks the presenter in
     * turn. Example: five fragments counted and four reported leaves the count at 1 when the
     * presenter finishes, so nothing happens here until the fifth report brings it to 0.
     */
    @Override
    public void onFinishRefresh(boolean success) {
        if (pendingRefreshCount == 0) {
            super.onFinishRefresh(success);

            // Overlays reload only after the whole refresh has finished, having been dismissed
            // when it started.
            if (messageCardFragment != null) {
                messageCardFragment.refresh();
            }

            if (dateReminderFragment != null) {
                dateReminderFragment.refresh();
            }

            if (adventCalendarFragment != null) {
                adventCalendarFragment.reloadOffers();
            }
        }
    }

    /**
     * Shows the error and stops the swipe spinner directly, without touching pendingRefreshCount.
     */
    @Override
    public void onLoadFailed(String error) {
        AlertUtils.showError(this, error);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Only the card action is handled here; all other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_card) {
            startActivity(new Intent(this, YourCardActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The badge listener is detached while the screen is not in front; onResume reattaches it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopBadgeObserver();
    }

    /**
     * Resets the counter and adds one for each content fragment that exists before asking it to
     * refresh, so with all five present it starts at 5 and the fifth report brings it to 0. The
     * three overlays are dismissed now and reloaded by whichever completion path runs last.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();

        // Reset so counts left over from an earlier, unfinished refresh don't carry over.
        pendingRefreshCount = 0;

        if (heartProgressFragment != null) {
            pendingRefreshCount++;
            heartProgressFragment.onRefresh();
        }

        if (tierVouchersFragment != null) {
            pendingRefreshCount++;
            tierVouchersFragment.onRefresh();
        }

        if (specialDatesFragment != null) {
            pendingRefreshCount++;
            specialDatesFragment.onRefresh();
        }

        if (nearestShopFragment != null) {
            pendingRefreshCount++;
            nearestShopFragment.onRefresh();
        }

        if (highlightsFragment != null) {
            pendingRefreshCount++;
            highlightsFragment.onRefresh();
        }

        if (messageCardFragment != null) {
            messageCardFragment.dismiss();
        }

        if (dateReminderFragment != null) {
            dateReminderFragment.dismiss();
        }

        if (adventCalendarFragment != null) {
            adventCalendarFragment.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBadgeObserver();
    }

    /**
     * Each report takes one off the counter. The refresh ends only when no fragment is pending and
     * the presenter has stopped, and the success flag passed to the base class is the outcome of
     * whichever report comes last.
     */
    @Override
    public void onContentRefreshFailure() {
        pendingRefreshCount--;

        // The presenter check covers the case where the fragments finish first; onFinishRefresh
        // handles the opposite order.
        if (pendingRefreshCount == 0 && !getPresenter().isRefreshing()) {
            super.onFinishRefresh(false);

            if (messageCardFragment != null) {
                messageCardFragment.refresh();
            }

            if (dateReminderFragment != null) {
                dateReminderFragment.refresh();
            }

            if (adventCalendarFragment != null) {
                adventCalendarFragment.reloadOffers();
            }
        }
    }

    /**
     * Same counting and completion rule as onContentRefreshFailure but reports success; it
     * refreshes the date reminder before the message card and then reloads the same advent
     * calendar offers.
     */
    @Override
    public void onContentRefreshSuccess() {
        pendingRefreshCount--;

        if (pendingRefreshCount == 0 && !getPresenter().isRefreshing()) {
            super.onFinishRefresh(true);

            if (dateReminderFragment != null) {
                dateReminderFragment.refresh();
            }

            if (messageCardFragment != null) {
                messageCardFragment.refresh();
            }

            if (adventCalendarFragment != null) {
                adventCalendarFragment.reloadOffers();
            }
        }
    }


}
