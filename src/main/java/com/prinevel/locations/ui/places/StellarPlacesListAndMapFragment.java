/*
 * Hosts a two-tab pager with a places list and a places map, and drives the location lookup that
 * feeds both. onStart asks a headless LocationPermissionFragment for permission. When permission
 * is granted, the location settings are checked, then the last known location is fetched, and
 * one-shot location updates are used when no cached fix exists. Each location goes first to the
 * map fragment's searchAt, whose callback returns a radius and address that the list fragment uses
 * to load places. List results come back through PlacesListListener to update map markers and
 * notify the RefreshListener. Both child fragments are looked up by type in the child fragment
 * manager each time they are needed.
 */
package com.prinevel.locations.ui.places;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import it.thun.app.THUN.R;
import app.util.ViewUtils;
import app.view.permission.LocationPermissionFragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.uikit.widget.PagerFragment;

import java.util.List;

public class StellarPlacesListAndMapFragment extends PagerFragment implements PlacesListFragment.PlacesListListener,
        LocationPermissionFragment.LocationPermissionCallback {
    /**
     * Created in getPagerAdapter. Most methods here dereference it together with the fragments it
     * finds.
     */
    protected PlacesPagerAdapter pagerAdapter;
    private PlaceSelectionListener selectionListener;
    private RefreshListener refreshListener;
    /**
     * The headless permission fragment, reused by tag in ensureMapFragment. It requests permission
     * and supplies the rationale text.
     */
    private LocationPermissionFragment mapFragment;
    /**
     * Labels handed to selectionListener: custom area after a redo search, enabled after a
     * location search, disabled when permission is denied.
     */
    private String customAreaHint;
    private String locationEnabledHint;
    private String locationDisabledHint;
    private AlertDialog alertDialog;
    private Location lastLocation;
    /**
     * Set by onPlacesRefreshed. Once true, requestLocationSettings does nothing, so later
     * permission grants do not restart the location lookup.
     */
    private boolean dataLoaded;

    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * True while one-shot updates are pending. onResume restarts updates only in that case, and
     * the location callback clears it.
     */
    private boolean locationRequested;

    /**
     * A map "redo search" shows the custom-area label, then reloads the list for the chosen area.
     */
    private PlacesMapFragment.RedoSearchListener placeSearchListener = new PlacesMapFragment.RedoSearchListener() {
        @Override
        public void onRedoSearch(double latitude, double longitude, Double radius, String address) {
            if (selectionListener != null) {
                selectionListener.onLabelSelected(customAreaHint);
            }
            showPlacesNear(latitude, longitude, radius, address);
        }
    };

    @Override
    protected String getTabTitle(int i) {
        return getResources().getStringArray(R.array.screen_places_fragment)[i];
    }

    @Override
    protected PagerAdapter getPagerAdapter() {
        pagerAdapter = new PlacesPagerAdapter(getChildFragmentManager(), createSearchListener());
        return pagerAdapter;
    }

    protected PlacesMapFragment.RedoSearchListener createSearchListener() {
        return placeSearchListener;
    }

    @Override
    public void onLocationPermissionGranted() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        requestLocationSettings();
    }

    private void requestLocationSettings() {
        if (!dataLoaded) {
            locationRequest = new LocationRequest();
            // Updates every 10 s, at most every 5 s. The callback stops updates after the first
            // result, so in practice only one fix is used.
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            // balanced power accuracy
            locationRequest.setPriority(102);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

            builder.addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            LocationSettingsRequest locationSettingsRequest = builder.build();

            // On success, the last location is fetched. On a resolvable failure, the system
            // settings dialog is started, and its answer arrives in onActivityResult under request
            // code 1111. Other status codes lead to no further action.
            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getActivity()).checkLocationSettings(locationSettingsRequest);

            task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    fetchLastLocation();
                }
            });

            task.addOnFailureListener(getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case 6: // resolution required
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                // 1111 must match the request code checked in onActivityResult.
                                rae.startResolutionForResult(getActivity(), 1111);
                            } catch (IntentSender.SendIntentException sie) {
                                // Ignore
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onLocationPermissionDenied() {
        if (selectionListener != null) {
            selectionListener.onLabelSelected(locationDisabledHint);
        }

        finishLoading();

        if (!mapFragment.shouldShowRationale()) return;

        if (getActivity() != null && !getActivity().isFinishing() && !ViewUtils.isActivityDestroyed(getActivity())
                && (alertDialog == null || !alertDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("");
            builder.setMessage(mapFragment.getRationale());
            builder.setPositiveButton(R.string.ok, null);

            alertDialog = builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK means location settings are now on, so the fetch continues. Cancel ends loading with
        // the empty list. Any other result code for 1111 is ignored.
        if (requestCode == 1111) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    fetchLastLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    finishLoading();
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stops the loading and refresh indicators, then swaps in an empty list and shows the
     * location-unavailable alert. This needs the list fragment to be already attached.
     */
    private void finishLoading() {
        pagerAdapter.findPlacesFragment().showContent();
        pagerAdapter.findPlacesFragment().onFinishRefresh(true);
        pagerAdapter.findPlacesFragment().showLocationUnavailable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customAreaHint = getString(R.string.places_search_hint_custom_area_search);
        locationEnabledHint = getString(R.string.places_search_hint_location_enabled);
        locationDisabledHint = getString(R.string.places_search_hint_location_disabled);
        // Runs in onCreate so that mapFragment is set before onStart uses it.
        ensureMapFragment();
    }

    @Override
    public void onPause() {
        // Updates stop on both pause and stop. onResume re-registers them only if a one-shot
        // request is still pending.
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (locationRequested) {
            startLocationUpdates();
        }
    }

    private void ensureMapFragment() {
        // Looking up by tag first reuses the fragment restored after recreation instead of adding
        // a second one.
        mapFragment = (LocationPermissionFragment) getChildFragmentManager().findFragmentByTag(LocationPermissionFragment.TAG);

        if (mapFragment == null) {
            mapFragment = new LocationPermissionFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(mapFragment, LocationPermissionFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start re-checks permission. The outcome arrives in onLocationPermissionGranted or
        // onLocationPermissionDenied.
        mapFragment.requestPermissionsIfNeeded();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopLocationUpdates();
    }

    private void fetchLastLocation() {
        // The client is created here, so start/stopLocationUpdates do nothing until a location
        // fetch has begun.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                // A failed task or a missing cached fix both give null. The code then falls back
                // to updates once, with locationRequested preventing a second registration.
                lastLocation = task.isSuccessful() ? task.getResult() : null;

                if (lastLocation != null) {
                    pagerAdapter.findPlacesFragment().showLoading();
                    final double latitude = lastLocation.getLatitude();
                    final double longitude = lastLocation.getLongitude();

                    // The map search runs before the list load because its callback supplies the
                    // radius and address. Casting to float keeps about seven significant digits,
                    // for example 45.4642035 becomes about 45.46420.
                    pagerAdapter.findNearbyMapFragment().searchAt(latitude, longitude, new PlacesMapFragment.SearchCallback() {
                        @Override
                        public void onSearchComplete(Double radius, String address) {
                            if (refreshListener != null) {
                                refreshListener.onRefreshComplete();
                            }

                            if (selectionListener != null) {
                                selectionListener.onLabelSelected(locationEnabledHint);
                            }

                            pagerAdapter.findPlacesFragment().loadPlacesNear((float) latitude, (float) longitude, radius, address);
                        }
                    });
                } else if (!locationRequested) {
                    locationRequested = true;

                    startLocationUpdates();
                }
            }
        });
    }

    /**
     * Handles only the first update: searches around it, then clears the pending flag and removes
     * updates, so each request yields a single fix.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            lastLocation = locationResult.getLastLocation();
            final double latitude = locationResult.getLastLocation().getLatitude();
            final double longitude = locationResult.getLastLocation().getLongitude();

            pagerAdapter.findNearbyMapFragment().searchAt(latitude, longitude, new PlacesMapFragment.SearchCallback() {
                @Override
                public void onSearchComplete(Double radius, String address) {
                    if (refreshListener != null) {
                        refreshListener.onRefreshComplete();
                    }

                    if (selectionListener != null) {
                        selectionListener.onLabelSelected(locationEnabledHint);
                    }

                    pagerAdapter.findPlacesFragment().loadPlacesNear((float) latitude, (float) longitude, radius, address);
                }
            });

            locationRequested = false;
            stopLocationUpdates();
        }
    };

    @Override
    public void onPlacesLoaded(List<StellarPlaces.Model.Place> places) {
        // Pages after the first are appended to the map without clearing, so the markers match the
        // whole list.
        pagerAdapter.findNearbyMapFragment().addMarkers(places);

        if (refreshListener != null) {
            refreshListener.onRefreshComplete();
        }
    }

    @Override
    public void onNoPlaces() {
        pagerAdapter.findNearbyMapFragment().clearMarkers();

        if (refreshListener != null) {
            refreshListener.onRefreshComplete();
        }
    }

    @Override
    public void onPlacesRefreshed(List<StellarPlaces.Model.Place> places) {
        // A fresh result replaces all markers and marks data as loaded, which stops further
        // location-settings checks.
        pagerAdapter.findNearbyMapFragment().clearMarkers();
        pagerAdapter.findNearbyMapFragment().addMarkers(places);

        dataLoaded = true;

        if (refreshListener != null) {
            refreshListener.onRefreshComplete();
        }
    }

    @Override
    public void onRefreshRequested() {
        if (refreshListener != null) {
            refreshListener.onRefreshFailed();
        }

        // Pull-to-refresh on the list reruns the map fragment's last search rather than fetching a
        // new location.
        pagerAdapter.findNearbyMapFragment().redoLastSearch();
    }

    protected void startLocationUpdates() {
        if (fusedLocationClient != null) {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    protected void stopLocationUpdates() {
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    public void showPlacesNear(double latitude, double longitude, Double radius, String address) {
        // Ends the current refresh and clears the markers. The new markers arrive through
        // onPlacesRefreshed or onPlacesLoaded once the list loads.
        pagerAdapter.findPlacesFragment().onFinishRefresh(true);
        pagerAdapter.findNearbyMapFragment().clearMarkers();

        if (refreshListener != null) {
            refreshListener.onRefreshFailed();
        }

        pagerAdapter.findPlacesFragment().loadPlacesNear((float) latitude, (float) longitude, radius, address);
    }

    public class PlacesPagerAdapter extends FragmentPagerAdapter {
        private PlacesListFragment placesFragment;
        private PlacesMapFragment nearbyMapFragment;
        private PlacesMapFragment.RedoSearchListener mapSearchListener;

        public PlacesPagerAdapter(FragmentManager fm, PlacesMapFragment.RedoSearchListener listener) {
            super(fm);
            mapSearchListener = listener;
        }

        /**
         * Scans the child fragment manager by type instead of using the cached fields. After
         * recreation, FragmentPagerAdapter restores existing fragments without calling getItem,
         * which would leave those fields null. Returns null if no such fragment exists yet.
         */
        public PlacesListFragment findPlacesFragment() {
            PlacesListFragment fragment = null;

            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof PlacesListFragment) {
                    fragment = (PlacesListFragment) f;
                    break;
                }
            }

            return fragment;
        }

        public PlacesMapFragment findNearbyMapFragment() {
            PlacesMapFragment fragment = null;

            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof PlacesMapFragment) {
                    fragment = (PlacesMapFragment) f;
                    break;
                }
            }

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    placesFragment = new PlacesListFragment();
                    placesFragment.setListener(StellarPlacesListAndMapFragment.this);
                    return placesFragment;

                case 1:
                    nearbyMapFragment = new PlacesMapFragment();
                    nearbyMapFragment.setSearchListener(mapSearchListener);
                    return nearbyMapFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getContext().getString(R.string.nearby_places_list_label);
                case 1:
                    return getContext().getString(R.string.nearby_places_map_label);
            }
            // Fallback title for any position other than 0 or 1.
            return "Tab Title";
        }
    }

    /**
     * Receives the hint label to show for the current search source.
     */
    public interface PlaceSelectionListener {
        void onLabelSelected(String label);
    }

    /**
     * Told when a load cycle ends. onRefreshFailed is also called when a new search or redo search
     * starts.
     */
    public interface RefreshListener {
        void onRefreshComplete();

        void onRefreshFailed();
    }
}
