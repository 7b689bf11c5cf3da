/*
 * Shows stores near the device's position or near a given point, and reports each result list to
 * the hosting activity through StoresListener. When the view is created with permission granted
 * and location services on, the last known location is requested; if there is none, location
 * updates start and are stopped after the first fix. Every search goes through searchNearby, which
 * records searchLocation and asks StoresPresenter for the first page. The presenter answers
 * through showPlaces for a fresh search and appendPlaces for later pages. A child
 * LocationPermissionFragment, added in onAttach, reports grant or denial, and either case can lead
 * to a settings dialog. Endless scrolling is switched off, so further pages load only through
 * loadNextPage.
 */
package com.prinevel.thun.stores.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DisplayUtils;
import app.view.permission.LocationPermissionFragment;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.thun.stores.nearest.SettingsDialogFragment;
import com.prinevel.thun.util.LocationUtils;
import com.prinevel.uikit.widget.SpacingItemDecoration;
import com.prinevel.uikit.widget.list.EndlessListFragment;
import com.prinevel.uikit.widget.list.EndlessScrollListener;

import it.thun.app.THUN.R;

import java.util.ArrayList;
import java.util.List;

public class StoresFragment extends EndlessListFragment<StoreListAdapter, StoresView, StoresPresenter>
        implements StoresView, LocationPermissionFragment.LocationPermissionCallback, SettingsDialogFragment.SettingsDialogListener {

    private LocationPermissionFragment permissionFragment;

    private StoreListAdapter adapter;

    private StoresListener listener;

    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;

    /**
     * Set while an update subscription is running, so requestLocation does not subscribe twice.
     */
    private boolean locationUpdatesActive;

    private Location lastLocation;
    /**
     * The point of the latest search; applyFilters reloads around it, and listeners receive it
     * along with the results.
     */
    private Location searchLocation;

    /**
     * The last page requested; totalPages is the page count from the latest response and starts at
     * 0, so no extra page can load before the first result.
     */
    private int page = 1;
    private int totalPages;

    private LocationCallback getLocationCallback() {
        // Created once and reused, so removeLocationUpdates can unregister the same instance that
        // was registered.
        if (locationCallback == null) {
            locationCallback = new LocationCallback() {

                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);

                    lastLocation = locationResult.getLastLocation();
                    if (lastLocation != null) {
                        showLoading();
                        searchNearby(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                    // Updates are removed after the first result even when it carries no location,
                    // so updates stop after a single callback.
                    removeLocationUpdates();
                }
            };
        }
        return locationCallback;
    }

    @SuppressLint("MissingPermission")
    private void requestLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(getContext());
        locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                // The task can finish after the view is destroyed; the result is then dropped
                // rather than touching a list that no longer exists.
                if (getView() == null) {
                    return;
                }
                // A failed task is handled the same way as having no cached location.
                lastLocation = task.isSuccessful() ? task.getResult() : null;
                if (lastLocation != null) {
                    searchNearby(lastLocation.getLatitude(), lastLocation.getLongitude());
                } else {
                    if (!locationUpdatesActive) {
                        requestLocationUpdates();
                    }
                }
            }
        });
    }

    public static StoresFragment newInstance(boolean nestedScrolling) {
        Bundle args = new Bundle();
        args.putBoolean("nested_scrolling", nestedScrolling);

        StoresFragment fragment = new StoresFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void showAppSettingsDialog() {
        SettingsDialogFragment fragment = SettingsDialogFragment.newInstance(1,
                R.string.discover_shop_title, R.string.discover_shop_app_settings, R.string.go_to_settings);
        fragment.show(getChildFragmentManager(), "location_dialog");
    }

    private void showLocationSettingsDialog() {
        SettingsDialogFragment fragment = SettingsDialogFragment.newInstance(0,
                R.string.discover_shop_title, R.string.discover_shop_location_settings, R.string.go_to_settings);
        fragment.show(getChildFragmentManager(), "location_dialog");
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        // Does nothing until requestLocation has created the client.
        if (locationClient != null) {
            LocationRequest request = new LocationRequest();
            request.setInterval(10_000);
            request.setFastestInterval(5_000);
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationUpdatesActive = true;
            locationClient.requestLocationUpdates(request, getLocationCallback(), null);
        }
    }

    private void removeLocationUpdates() {
        // Does nothing if updates never started, which lets onDestroyView call it without checks.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
            locationUpdatesActive = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Location services may have been switched on meanwhile
        if (requestCode == 1111 && LocationUtils.isLocationEnabled(getContext())) {
            showLoading();
            requestLocation();
        } else if (requestCode == 2222 && LocationUtils.hasLocationPermission(getContext())) {
            // Location permission may have been granted meanwhile
            onLocationPermissionGranted();
        }
    }

    public void applyFilters(Bundle data) {
        ArrayList<String> types = data.getStringArrayList("filter_types");
        ArrayList<String> services = data.getStringArrayList("filter_services");
        // A missing key reads as false, so the open-only filter is off unless set.
        boolean isOpen = data.getBoolean("filter_open");

        getPresenter().setFilters(types, services, isOpen);

        // Filters are always stored; with no search point yet, they only take effect at the next
        // searchNearby.
        if (searchLocation != null) {
            showLoading();
            getPresenter().loadNearby(searchLocation.getLatitude(), searchLocation.getLongitude());
        }
    }

    @Override
    protected StoresPresenter createPresenter() {
        return new StoresPresenter();
    }

    @Override
    public void appendPlaces(List<StellarPlaces.Model.Place> places, int totalEntries, int pageCount) {
        // Adds the new page to the end of the adapter's data.
        if (adapter != null) {
            adapter.addAll(places);
        }
        setListTotalEntries(totalEntries);
        totalPages = pageCount;
        if (listener != null) {
            // The listener gets the whole accumulated list, not only the newly added page.
            listener.onPlacesLoaded(adapter.getDataList(), searchLocation);
        }
    }

    public void loadNextPage() {
        // For example, with page 3 and totalPages 3 nothing loads; the page number increases only
        // once the presenter is idle, so one page is never requested twice.
        if (page >= totalPages) {
            return;
        }
        if (getPresenter().isLoading()) {
            return;
        }
        page++;
        getPresenter().loadPage(page);
    }

    public void refreshPlaces() {
        // Resets the page counter, then runs the permission check again instead of searching
        // directly. permissionFragment is set in onAttach, so this needs an attached fragment.
        super.onRefresh();
        showLoading();
        page = 1;
        permissionFragment.requestPermissionsIfNeeded();
    }

    public void clearSearchLocation() {
        searchLocation = null;
    }

    public void searchNearby(double latitude, double longitude) {
        // The provider name is only a label; the Location object holds the coordinates for later
        // reloads and listeners.
        searchLocation = new Location("search");
        searchLocation.setLatitude(latitude);
        searchLocation.setLongitude(longitude);

        showLoading();
        getPresenter().loadNearby(latitude, longitude);
    }

    @Override
    public void showPlaces(List<StellarPlaces.Model.Place> data, int totalEntries, int pageCount) {
        if (adapter == null) {
            // The adapter is created once, with lastLocation as it is at that moment; later
            // results reuse it, so distances stay measured from that first reference.
            adapter = new StoreListAdapter(data, lastLocation);
            mListView.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(data);
        }
        setListTotalEntries(totalEntries);
        totalPages = pageCount;
        if (listener != null) {
            listener.onPlacesLoaded(data, searchLocation);
        }
    }

    @Override
    public void onLocationPermissionDenied() {
        // The app-settings dialog appears only when no rationale should be shown; the listener is
        // notified in every case.
        if (!permissionFragment.shouldShowRationale()) {
            showAppSettingsDialog();
        }
        if (listener != null) {
            listener.onLocationUnavailable();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StoresListener) {
            listener = (StoresListener) context;
        }

        // After recreation the child fragment already exists under its tag, so it is reused
        // instead of adding a second one.
        permissionFragment = (LocationPermissionFragment) getChildFragmentManager().findFragmentByTag(LocationPermissionFragment.TAG);
        if (permissionFragment == null) {
            permissionFragment = new LocationPermissionFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(permissionFragment, LocationPermissionFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Swaps the base scroll listener for one that does nothing on load-more, so scrolling
        // never pages automatically.
        mListView.removeOnScrollListener(mEndlessRecyclerOnScrollListener);
        mEndlessRecyclerOnScrollListener = new EndlessScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Scrolling does not load further pages here
            }
        };
        mListView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) mContentView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Nested scrolling defaults to on when the argument is missing.
        recyclerView.setNestedScrollingEnabled(getArguments().getBoolean("nested_scrolling", true));

        int spacing = DisplayUtils.dpToPx(16.0F, getContext());
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));

        // Without both permission and enabled services, no location is requested here;
        // refreshPlaces or onActivityResult can start it later.
        if (LocationUtils.hasLocationPermission(getContext()) && LocationUtils.isLocationEnabled(getContext())) {
            requestLocation();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops location updates before the view goes away, so the callback does not search for a
        // destroyed view.
        removeLocationUpdates();
        super.onDestroyView();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationPermissionGranted() {
        // With services off, the location-settings dialog is shown and the listener is told no
        // location is available.
        if (LocationUtils.isLocationEnabled(getContext())) {
            requestLocation();
        } else {
            showLocationSettingsDialog();
            if (listener != null) {
                listener.onLocationUnavailable();
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_stores;
    }

    /**
     * Implemented by the host Context, which is picked up in onAttach.
     */
    public interface StoresListener {

        void onPlacesLoaded(List<StellarPlaces.Model.Place> places, Location location);

        void onLocationUnavailable();
    }
}
