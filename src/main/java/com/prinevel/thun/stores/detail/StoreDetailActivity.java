/*
 * Shows one store: its image, opening hours, service icons, vouchers, favourite state, distance
 * from the user and a map marker. onCreate builds the views, then setupViews runs
 * bindPlaceDetails, which draws everything derived from the place; a pull-to-refresh fetches the
 * place again and runs the same binding. The favourite state lives in isFavorite and is shared
 * with FavoriteClickListener and FavoriteProfileListener, which call back into
 * updateFavoriteButton and updateFavoriteProfile. A refresh starts two independent loads, place
 * and vouchers, and the spinner stops only once both have reported.
 */
package com.prinevel.thun.stores.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import app.common.core.util.AlertUtils;
import app.util.ViewUtils;
import app.view.permission.LocationPermissionFragment;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.locations.ui.places.PlaceDetailActivity;
import com.prinevel.profile.core.StellarNewProfile;
import com.prinevel.thun.card.YourCardActivity;
import com.prinevel.thun.customViews.GridSpacingItemDecoration;
import com.prinevel.thun.profile.ThunProfile;
import com.prinevel.thun.stores.PlaceUtils;
import com.prinevel.thun.stores.StoreHours;
import com.prinevel.thun.stores.filter.ServiceAdapter;
import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.VouchersDownloadListener;
import com.prinevel.thun.vouchers.list.VouchersFragment;

import it.thun.app.THUN.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreDetailActivity extends PlaceDetailActivity
        implements VouchersDownloadListener, LocationPermissionFragment.LocationPermissionCallback, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * True while this store is the user's favourite; set only by updateFavoriteButton and read by
     * FavoriteClickListener to pick between clearing and setting.
     */
    boolean isFavorite;
    private ImageView shopImageView;
    private TextView distanceTextView;

    private FusedLocationProviderClient locationClient;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Each flag turns true when its load finishes, succeeded or not; finishRefreshIfLoaded needs
     * both before it stops the spinner.
     */
    private boolean vouchersLoaded;
    private boolean placeLoaded;
    private VouchersFragment voucherFragment;
    private RecyclerView servicesRecyclerView;
    /**
     * Widths in pixels of the current-hours container and the max-width container, recorded by the
     * one-shot layout listeners in setupOperatingHours.
     */
    private int currentHoursWidth;
    private int maxHoursWidth;
    private LocationPermissionFragment locationPermissionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar's own title is hidden and the activity title goes into the custom
        // toolbar's TextView instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getTitle());

        setupViews();

        // Add vouchers fragment
        addVoucherFragment();

        // Call button
        findViewById(R.id.call_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", place.getPhone(), null));
                startActivity(intent);
            }
        });
        // With no phone number the button, its label and its icon are all shown disabled, and a
        // disabled button does not deliver the click set above.
        if (TextUtils.isEmpty(place.getPhone())) {
            findViewById(R.id.call_text).setEnabled(false);
            findViewById(R.id.call_button).setEnabled(false);
            ((ImageView) findViewById(R.id.call_image)).setImageResource(R.drawable.ic_phone_disabled);
        }

        // Check if permission granted. If not request it
        locationPermissionFragment = (LocationPermissionFragment) getSupportFragmentManager().findFragmentByTag(LocationPermissionFragment.TAG);
        // Looking the fragment up by tag first means a recreated activity reuses the one the
        // fragment manager restored instead of adding a second copy.
        if (locationPermissionFragment == null) {
            locationPermissionFragment = new LocationPermissionFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(locationPermissionFragment, LocationPermissionFragment.TAG);
            fragmentTransaction.commit();
        }

        // The favourite button stays in its layout state until the profile request answers.
        setupFavoriteButton();

        swipeRefreshLayout = ViewUtils.findView(this, R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Tells other screens in the same app process that the favourite changed; an empty id means
     * the favourite was cleared.
     */
    private void sendFavoriteChange(String id) {
        Intent intentData = new Intent("action_favorite_change");
        intentData.putExtra("id", id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentData);
    }

    /**
     * Called from both load callbacks, so it stops the spinner only on the second of the two
     * calls; clearing both flags readies them for the next refresh.
     */
    private void finishRefreshIfLoaded() {
        if (placeLoaded && vouchersLoaded) {
            swipeRefreshLayout.setRefreshing(false);
            vouchersLoaded = false;
            placeLoaded = false;
        }
    }

    /**
     * Keeps only categories whose name starts with "service"; for names "service_repair" and
     * "type_shop" just the first is kept. Null or empty input gives an empty list, never null.
     */
    private List<StellarPlaces.Model.Category> filterServiceCategories(List<StellarPlaces.Model.Category> categories) {
        List<StellarPlaces.Model.Category> services = new ArrayList<>();
        if (categories == null || categories.size() == 0) {
            return services;
        }

        for (StellarPlaces.Model.Category category : categories) {
            if (category.getName().startsWith("service")) {
                services.add(category);
            }
        }

        return services;
    }

    private void addVoucherFragment() {
        // The voucher list is built for this store's name; replace drops any fragment already in
        // the container.
        voucherFragment = VouchersFragment.newInstanceWithStore(2, place.getName(), false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.event_fragment, voucherFragment);
        ft.commit();
    }

    /**
     * Starts an asynchronous profile fetch whose result FavoriteProfileListener applies to the
     * button.
     */
    private void setupFavoriteButton() {
        Button button = ViewUtils.findView(this, R.id.favorite_button);
        ThunProfile.getProfile(new FavoriteProfileListener(this, button));
    }

    /**
     * Fills the compact current-hours row, the weekly table and the extra-hours table from the
     * place's detailed hours and extra info. Runs again on each refresh, so every text is set
     * afresh rather than appended to.
     */
    private void setupOperatingHours() {
        View maxHoursContainer = ViewUtils.findView(this, R.id.operating_hours_max_width);
        TextView currentHoursTextView = ViewUtils.findView(this, R.id.operating_hours_text_view);
        View currentHoursContainer = ViewUtils.findView(this, R.id.current_operating_hours_container);
        TextView hoursLabelTextView = ViewUtils.findView(this, R.id.operating_hours_label_text_view);
        TextView hoursLabelDummy = ViewUtils.findView(this, R.id.operating_hours_label_dummy);
        // Tapping the compact row opens the weekly table and the close view collapses it; both go
        // to onClick below.
        ViewUtils.setOnClickAll(this, this, R.id.current_operating_hours_container, R.id.operating_hours_close);

        // The status key drives the label text; "empty_store" hides the label and hours entirely.
        StoreHours hours = new StoreHours(place.getOperatingHoursDetailed());
        String status = hours.getStatus();
        String label = StoreHours.getStatusLabel(this, status);
        hoursLabelTextView.setText(label);
        hoursLabelDummy.setText(label);
        currentHoursTextView.setText(hours.getCurrentDayHours());

        if ("empty_store".equals(status)) {
            hoursLabelTextView.setVisibility(View.GONE);
            hoursLabelDummy.setVisibility(View.GONE);
            currentHoursTextView.setVisibility(View.GONE);
        }

        // This listener and the next each run once and then remove themselves; whichever fires
        // second sees both widths above zero and does the comparison, since a width is zero until
        // laid out.
        currentHoursTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                currentHoursWidth = currentHoursContainer.getWidth();
                if (currentHoursWidth > 0 && maxHoursWidth > 0) {
                    // When the current-hours row is at least as wide as the max-width container,
                    // for example 320 px against 300 px, both the text and its container get width
                    // 0, which in ConstraintLayout means match constraints, so they are held
                    // inside their constraints.
                    if (currentHoursContainer.getWidth() >= maxHoursContainer.getWidth()) {
                        ConstraintLayout.LayoutParams currentHoursParams = (ConstraintLayout.LayoutParams) currentHoursTextView.getLayoutParams();
                        currentHoursParams.width = 0;
                        currentHoursTextView.setLayoutParams(currentHoursParams);
                        ConstraintLayout.LayoutParams currentHoursContParams = (ConstraintLayout.LayoutParams) currentHoursContainer.getLayoutParams();
                        currentHoursContParams.width = 0;
                        currentHoursContainer.setLayoutParams(currentHoursContParams);
                    }
                }
                // Removing itself stops the listener from running again on later layouts, so the
                // width shrink happens at most once.
                currentHoursTextView.removeOnLayoutChangeListener(this);
            }
        });

        maxHoursContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Mirrors the listener above, with the roles of the two widths swapped.
                maxHoursWidth = maxHoursContainer.getWidth();
                if (currentHoursWidth > 0 && maxHoursWidth > 0) {
                    if (currentHoursContainer.getWidth() >= maxHoursContainer.getWidth()) {
                        ConstraintLayout.LayoutParams currentHoursParams = (ConstraintLayout.LayoutParams) currentHoursTextView.getLayoutParams();
                        currentHoursParams.width = 0;
                        currentHoursTextView.setLayoutParams(currentHoursParams);
                        ConstraintLayout.LayoutParams currentHoursContParams = (ConstraintLayout.LayoutParams) currentHoursContainer.getLayoutParams();
                        currentHoursContParams.width = 0;
                        currentHoursContainer.setLayoutParams(currentHoursContParams);
                    }
                }
                maxHoursContainer.removeOnLayoutChangeListener(this);
            }
        });

        // Setup the weekly hours table

        TextView mondayLabel = ViewUtils.findView(this, R.id.day_monday);
        TextView tuesdayLabel = ViewUtils.findView(this, R.id.day_tuesday);
        TextView wednesdayLabel = ViewUtils.findView(this, R.id.day_wednesday);
        TextView thursdayLabel = ViewUtils.findView(this, R.id.day_thursday);
        TextView fridayLabel = ViewUtils.findView(this, R.id.day_friday);
        TextView saturdayLabel = ViewUtils.findView(this, R.id.day_saturday);
        TextView sundayLabel = ViewUtils.findView(this, R.id.day_sunday);

        TextView mondayHours = ViewUtils.findView(this, R.id.time_monday);
        TextView tuesdayHours = ViewUtils.findView(this, R.id.time_tuesday);
        TextView wednesdayHours = ViewUtils.findView(this, R.id.time_wednesday);
        TextView thursdayHours = ViewUtils.findView(this, R.id.time_thursday);
        TextView fridayHours = ViewUtils.findView(this, R.id.time_friday);
        TextView saturdayHours = ViewUtils.findView(this, R.id.time_saturday);
        TextView sundayHours = ViewUtils.findView(this, R.id.time_sunday);

        mondayHours.setText(hours.getHoursText(this, "monday"));
        tuesdayHours.setText(hours.getHoursText(this, "tuesday"));
        wednesdayHours.setText(hours.getHoursText(this, "wednesday"));
        thursdayHours.setText(hours.getHoursText(this, "thursday"));
        fridayHours.setText(hours.getHoursText(this, "friday"));
        saturdayHours.setText(hours.getHoursText(this, "saturday"));
        sundayHours.setText(hours.getHoursText(this, "sunday"));

        // Today's weekday from the device calendar picks one row to draw in bold; every other row
        // keeps its layout typeface.
        Calendar calendar = Calendar.getInstance();
        int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
        Typeface boldTypeface = ResourcesCompat.getFont(this, R.font.raleway_bold);
        switch (dayOfTheWeek) {
            case Calendar.MONDAY:
                mondayLabel.setTypeface(boldTypeface, Typeface.BOLD);
                mondayHours.setTypeface(boldTypeface, Typeface.BOLD);
                break;

            case Calendar.TUESDAY:
                tuesdayLabel.setTypeface(boldTypeface, Typeface.BOLD);
                tuesdayHours.setTypeface(boldTypeface, Typeface.BOLD);
                break;

            case Calendar.WEDNESDAY:
                wednesdayLabel.setTypeface(boldTypeface, Typeface.BOLD);
                wednesdayHours.setTypeface(boldTypeface, Typeface.BOLD);
                break;

            case Calendar.THURSDAY:
                thursdayLabel.setTypeface(boldTypeface, Typeface.BOLD);
                thursdayHours.setTypeface(boldTypeface, Typeface.BOLD);
                break;

            case Calendar.FRIDAY:
                fridayLabel.setTypeface(boldTypeface, Typeface.BOLD);
                fridayHours.setTypeface(boldTypeface, Typeface.BOLD);
                break;

            case Calendar.SATURDAY:
                saturdayLabel.setTypeface(boldTypeface, Typeface.BOLD);
                saturdayHours.setTypeface(boldTypeface, Typeface.BOLD);
                break;

            case Calendar.SUNDAY:
                sundayLabel.setTypeface(boldTypeface, Typeface.BOLD);
                sundayHours.setTypeface(boldTypeface, Typeface.BOLD);
        }

        // Setup extra hours table
        JsonElement extraHoursRaw = place.getExtraInfo().get("thun_extra_hours");
        Type type = new TypeToken<List<StoreHours.HoursEntry>>() {
        }.getType();
        List<StoreHours.HoursEntry> extraHoursEntries = new Gson().fromJson(extraHoursRaw, type);

        TextView extraTable = ViewUtils.findView(this, R.id.extra_hours_time_table_title);
        TextView dateExtra = ViewUtils.findView(this, R.id.date_extra);
        TextView timeExtra = ViewUtils.findView(this, R.id.time_extra);

        // Cleared first because the loop below appends, and this method runs again on each
        // refresh.
        dateExtra.setText("");
        timeExtra.setText("");

        // A null list hides the title and both columns; a non-null list, even an empty one, shows
        // them.
        extraTable.setVisibility(extraHoursEntries == null ? View.GONE : View.VISIBLE);
        dateExtra.setVisibility(extraHoursEntries == null ? View.GONE : View.VISIBLE);
        timeExtra.setVisibility(extraHoursEntries == null ? View.GONE : View.VISIBLE);

        if (extraHoursEntries != null) {
            // Each entry adds one line to each column, so dates and times stay on matching rows;
            // dates show as a two-digit day and full month name.
            for (StoreHours.HoursEntry hoursEntry : extraHoursEntries) {
                dateExtra.append(new SimpleDateFormat("dd MMMM").format(hoursEntry.getDate()));
                dateExtra.append(System.getProperty("line.separator"));

                timeExtra.append(hoursEntry.getHours().toDisplayString(this));
                timeExtra.append(System.getProperty("line.separator"));
            }
        }
    }

    /**
     * Finds the views that bindPlaceDetails writes into and sets them up once, then performs the
     * first binding.
     */
    private void setupViews() {
        shopImageView = findViewById(R.id.shop_image_view);
        ViewCompat.setElevation(shopImageView, 16f);
        distanceTextView = findViewById(R.id.distance_text_view);
        // Placeholder shown until a last known location gives a real distance.
        distanceTextView.setText("-km");

        servicesRecyclerView = findViewById(R.id.services_recycler_view);
        // Services are laid out three per row, with the decoration given the same column count.
        servicesRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        servicesRecyclerView.addItemDecoration(new GridSpacingItemDecoration(this, 12, 3));
        servicesRecyclerView.setNestedScrollingEnabled(false);

        bindPlaceDetails();
    }

    /**
     * Draws everything derived from the current place; called from setupViews and again after a
     * refresh replaces place.
     */
    private void bindPlaceDetails() {
        // Set shop image
        StellarPlaces.Model.Category category = PlaceUtils.getTypeCategory(place);
        // Without a type category the image view is left as it was, so a refresh does not blank an
        // image already shown.
        if (category != null) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(category.getImageUrl());
            requestBuilder.apply(new RequestOptions().centerCrop());
            requestBuilder.into(shopImageView);
        }

        setupOperatingHours();

        List<StellarPlaces.Model.Category> serviceCategories = filterServiceCategories(place.getCategories());
        servicesRecyclerView.setAdapter(new ServiceAdapter(serviceCategories));
    }

    /**
     * Stores the favourite state and restyles the button: filled red style with a white heart when
     * favourite, white style with red text and no icon otherwise. Always re-enables the button,
     * which the click handler disabled.
     */
    final void updateFavoriteButton(Button button, boolean isFavorite) {
        this.isFavorite = isFavorite;

        button.setEnabled(true);
        if (isFavorite) {
            button.setText(getResources().getString(R.string.place_detail_favorite));
            button.setBackground(getResources().getDrawable(R.drawable.rounded_button));
            button.setTextColor(getResources().getColor(R.color.white));
            button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bg_heart_icon_white), null, null, null);
        } else {
            button.setText(getResources().getString(R.string.place_detail_set_favorite));
            button.setBackground(getResources().getDrawable(R.drawable.rounded_button_white));
            button.setTextColor(getResources().getColor(R.color.thunRed));
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Saves the favourite on the profile by sending the single key place_integration_id; an empty
     * string clears it. Nothing is sent while place is null.
     */
    final void updateFavoriteProfile(String integrationId, Button button) {
        if (place != null) {
            Map<String, String> params = new HashMap<>();
            params.put("place_integration_id", integrationId);

            StellarNewProfile.updateProfile(params, new StellarNewProfile.UpdateProfileSuccessListener() {
                @Override
                public void success(StellarNewProfile.Model.MemberAttributes attributes) {
                    if (!isFinishing()) {
                        if (!ViewUtils.isActivityDestroyed(StoreDetailActivity.this)) {
                            // Flips the current state rather than setting one from the id, so it
                            // relies on isFavorite matching what was sent: true before a clear,
                            // false before a set.
                            updateFavoriteButton(button, !isFavorite);
                        }
                    }

                    // Outside the lifecycle guard, so the broadcast goes out even if the activity
                    // is closing.
                    sendFavoriteChange(integrationId);
                }

                @Override
                public void failure(String errorMessage) {
                    // On failure the state is unchanged; the button is re-enabled and the server's
                    // message shown.
                    if (!isFinishing()) {
                        if (!ViewUtils.isActivityDestroyed(StoreDetailActivity.this)) {
                            button.setEnabled(true);
                            AlertUtils.showAlert(StoreDetailActivity.this, errorMessage);
                        }
                    }
                }
            });
        }
    }

    /**
     * Permissions are requested when the permission fragment attaches, whether it was added in
     * onCreate or restored; the result arrives through the permission callbacks below.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof LocationPermissionFragment) {
            ((LocationPermissionFragment) fragment).requestPermissionsIfNeeded();
        }
    }

    /**
     * Switches between the compact current-hours row and the full weekly table; the two are never
     * shown together.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.current_operating_hours_container:
                ViewUtils.setVisibilityAll(this, View.GONE, R.id.current_operating_hours_container);
                ViewUtils.setVisibilityAll(this, View.VISIBLE, R.id.weekly_operating_hours);
                break;

            case R.id.operating_hours_close:
                ViewUtils.setVisibilityAll(this, View.VISIBLE, R.id.current_operating_hours_container);
                ViewUtils.setVisibilityAll(this, View.GONE, R.id.weekly_operating_hours);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);

        return true;
    }

    /**
     * The card action opens the card screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_card) {
            Intent intent = new Intent(this, YourCardActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refetches the place by id while the voucher fragment reloads; both finish by marking their
     * flag and calling finishRefreshIfLoaded.
     */
    @Override
    public void onRefresh() {
        StellarPlaces.getPlace(place.getId(), new StellarPlaces.PlaceReceivedListener() {
            @Override
            public void success(StellarPlaces.Model.Place placeModel) {
                // Marked loaded before the lifecycle check, so the flag is set even when the
                // result cannot be shown.
                placeLoaded = true;
                if (!isFinishing()) {
                    if (!ViewUtils.isActivityDestroyed(StoreDetailActivity.this)) {
                        // The new place replaces the old one before rebinding, so image, hours,
                        // services and favourite state all come from the fresh data.
                        place = placeModel;
                        bindPlaceDetails();
                        setupFavoriteButton();

                        finishRefreshIfLoaded();
                    }
                }
            }

            @Override
            public void failure(String errorMessage) {
                // A failed fetch still counts as loaded, so the spinner stops and the old details
                // stay on screen.
                placeLoaded = true;
                finishRefreshIfLoaded();
            }
        });

        voucherFragment.reloadVouchers();
    }

    /**
     * A failed voucher download counts as finished so a refresh can end.
     */
    @Override
    public void onVouchersDownloadFailure() {
        vouchersLoaded = true;
        finishRefreshIfLoaded();
    }

    @Override
    public void onVouchersDownloadSuccess(List<VoucherLoader.VoucherItem> voucherItemList) {
        vouchersLoaded = true;
        finishRefreshIfLoaded();

        // The voucher label and container are shown only when at least one voucher arrived; with
        // none they keep their layout visibility.
        if (voucherItemList != null && voucherItemList.size() > 0) {
            findViewById(R.id.next_event_label).setVisibility(View.VISIBLE);
            findViewById(R.id.event_fragment).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only after the permission fragment reports a grant, which is why the missing-permission
     * lint warning is suppressed here.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onLocationPermissionGranted() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                // A failed task and a device with no last location both give null and leave "-km"
                // in place.
                Location location = task.isSuccessful() ? task.getResult() : null;
                if (location != null) {
                    // The distance is divided by 1000 and shown with one decimal, so 2345 becomes
                    // "2.3km".
                    float distance = PlaceUtils.distanceToLocation(place, location) / 1000f;
                    distanceTextView.setText(String.format("%.1fkm", distance));
                }
            }
        });
    }

    @Override
    public void onLocationPermissionDenied() {

    }

    /**
     * Centres the map on the store at zoom 15 and adds the store marker; with no place, the map is
     * kept but left unchanged.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        if (place != null) {
            LatLng location = new LatLng(place.getLatitude(), place.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));

            googleMap.getUiSettings().setAllGesturesEnabled(true);
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                }
            });

            // Show the place marker
            MarkerOptions placeMarker = new MarkerOptions();
            placeMarker.position(location);
            // Anchor 0.5, 0.5 puts the centre of the icon, not its bottom edge, on the store's
            // coordinates.
            placeMarker.anchor(0.5f, 0.5f);
            placeMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_shop));
            googleMap.addMarker(placeMarker);
        }
    }
}
