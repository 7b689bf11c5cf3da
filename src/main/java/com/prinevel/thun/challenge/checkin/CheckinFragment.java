/*
 * Runs a location-based check-in for one challenge: it gets the device's position, asks the
 * presenter for the nearest place, and lets the user submit a check-in there. onAttach adds a
 * LocationPermissionFragment and captures a ChallengeCompletedListener from the host, onCreate
 * parses the challenge from the "Challenge" argument, and onViewCreated binds views and starts the
 * permission request. Once permission is granted, the fragment uses the last known location or,
 * failing that, one fresh fix from either the GPS provider or the fused client, and passes it to
 * checkinAtLocation. The presenter's reply selects one of four mutually exclusive containers
 * (store info, activate GPS, allow location or nothing nearby), each with its own submit-button
 * action. A successful submission closes the progress dialog and notifies the listener.
 */
package com.prinevel.thun.challenge.checkin;

import app.common.core.util.AlertUtils;
import it.thun.app.THUN.R;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.thun.challenge.ChallengeCompletedListener;
import com.prinevel.thun.stores.PlaceUtils;
import com.prinevel.thun.stores.nearest.SettingsDialogFragment;
import com.prinevel.uikit.widget.StellarButton;

import app.mvp.loading.LoadingFragment;
import app.view.permission.LocationPermissionFragment;


public class CheckinFragment
        extends LoadingFragment<CheckinView, CheckinPresenter<CheckinView>>
        implements CheckinView, LocationPermissionFragment.LocationPermissionCallback, SettingsDialogFragment.SettingsDialogListener {

    /**
     * Most recent fix. showNearestPlace reads it to compute the distance, so it is set before
     * every checkinAtLocation call.
     */
    private Location location;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private LocationPermissionFragment locationFragment;
    /**
     * True while a legacy or fused update request is registered and cleared when that request is
     * removed; it stops the last-location callback from registering a second request.
     */
    private boolean requestingLocation;

    /**
     * Nearest place from the last lookup; its id is what the submit button sends.
     */
    private StellarPlaces.Model.Place place;
    private TextView shopTextView;
    private TextView distanceTextView;
    private View storeInfoContainer;
    private View activateGpsContainer;
    private View allowLocationContainer;
    private View zeroNearbyContainer;
    private ImageView shopImageView;
    private StellarChallenges.Model.Challenge challenge;
    private StellarButton submitButton;
    /**
     * Stays null if the host context does not implement the interface, in which case a successful
     * check-in notifies no one.
     */
    private ChallengeCompletedListener listener;
    /**
     * Created on first use. Whether it is showing also tells showError12 that a submit failed
     * rather than a lookup.
     */
    private ProgressDialog progressDialog;

    /**
     * Either provider counts, so a device with only network location enabled still goes on to
     * fetch a position.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Each state method hides the other three containers and rebinds submitButton's label and
     * click action; in this state the button opens the location-settings dialog.
     */
    private void showActivateGpsState() {
        storeInfoContainer.setVisibility(View.GONE);
        allowLocationContainer.setVisibility(View.GONE);
        zeroNearbyContainer.setVisibility(View.GONE);
        activateGpsContainer.setVisibility(View.VISIBLE);
        showContent();
        submitButton.setEnabled(true);
        submitButton.setText(R.string.activate);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocationSettingsDialog();
            }
        });
    }

    /**
     * Shown after permission is denied; here the button opens the app-settings dialog instead.
     */
    private void showAllowLocationState() {
        activateGpsContainer.setVisibility(View.GONE);
        storeInfoContainer.setVisibility(View.GONE);
        zeroNearbyContainer.setVisibility(View.GONE);
        allowLocationContainer.setVisibility(View.VISIBLE);
        showContent();
        submitButton.setEnabled(true);
        submitButton.setText(R.string.activate);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppSettingsDialog();
            }
        });
    }

    /**
     * Uses the same tag as showLocationSettingsDialog and differs only in its first argument and
     * message text.
     */
    private void showAppSettingsDialog() {
        SettingsDialogFragment
                .newInstance(1, R.string.discover_shop_title,
                        R.string.discover_shop_app_settings,
                        R.string.go_to_settings)
                .show(getChildFragmentManager(), "location_dialog");
    }

    private void showLocationSettingsDialog() {
        SettingsDialogFragment
                .newInstance(0, R.string.discover_shop_title,
                        R.string.discover_shop_location_settings,
                        R.string.go_to_settings)
                .show(getChildFragmentManager(), "location_dialog");
    }

    /**
     * Does not call showContent itself, because the presenter calls it right after
     * showNearestPlace. Submitting needs both challenge and place, and showNearestPlace has
     * already set place.
     */
    private void showStoreState() {
        activateGpsContainer.setVisibility(View.GONE);
        allowLocationContainer.setVisibility(View.GONE);
        zeroNearbyContainer.setVisibility(View.GONE);
        storeInfoContainer.setVisibility(View.VISIBLE);
        submitButton.setEnabled(true);
        submitButton.setText(R.string.action_checkin);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().submitCheckin(challenge.getId(), place.getId());
                // The blocking progress dialog stays up until showCheckinResult or showError12
                // dismisses it.
                showProgress(true);
            }
        });
    }

    /**
     * The listener is built once and reused across requests. The first fix stores the location,
     * shows loading, starts the lookup and unregisters, so each request yields exactly one lookup.
     */
    @SuppressLint("MissingPermission")
    private void requestLegacyLocationUpdates() {
        if (locationManager != null) {
            requestingLocation = true;
            if (locationListener == null) {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        CheckinFragment.this.location = location;
                        showLoading();
                        getPresenter().checkinAtLocation(CheckinFragment.this.location.getLatitude(), CheckinFragment.this.location.getLongitude(), challenge.getId());
                        removeLegacyLocationUpdates();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                };
            }
            // Updates come from the GPS provider with zero minimum time and a 10 metre minimum
            // distance between them.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
        }
    }

    /**
     * Asks for updates every 10 s, at most every 5 s, at balanced power accuracy. Like the legacy
     * path, it handles one result and then unregisters.
     */
    @SuppressLint("MissingPermission")
    private void requestFusedLocationUpdates() {
        if (fusedLocationClient != null) {
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            if (locationCallback == null) {
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        if (locationResult.getLastLocation() != null) {
                            CheckinFragment.this.location = locationResult.getLastLocation();
                            showLoading();
                            getPresenter().checkinAtLocation(CheckinFragment.this.location.getLatitude(), CheckinFragment.this.location.getLongitude(), challenge.getId());
                        }
                        // Removal happens even when the result has no last location, so such a
                        // result ends the request without a lookup.
                        removeFusedLocationUpdates();
                    }
                };
            }
            requestingLocation = true;
            fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, null /* Looper */);
        }
    }

    /**
     * The flag is cleared only when a listener was actually registered with a manager; the fused
     * variant below follows the same rule.
     */
    private void removeLegacyLocationUpdates() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            requestingLocation = false;
        }
    }

    private void removeFusedLocationUpdates() {
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            requestingLocation = false;
        }
    }

    /**
     * The dialog is non-cancelable, so only a result or error callback closes it.
     */
    private void showProgress(boolean to) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.challenge_response_progress_message));
            progressDialog.setCancelable(false);
        }
        if (to) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * For request code 1111, the permission request is retried after one second, and only if the
     * permission fragment is still added. For 2222, the granted path runs only when both fine and
     * coarse location are granted; otherwise nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1111) {
            new Handler().postDelayed(() -> {
                if (locationFragment.isAdded()) {
                    locationFragment.requestPermissionsIfNeeded();
                }
            }, 1000);
        } else if (requestCode == 2222) {
            if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                onLocationPermissionGranted();
            }
        }
    }


    /**
     * The distance is computed from the current location, converted to kilometres and shown to one
     * decimal, so 1534 m gives 1.534 and displays "1.5km". String.format uses the default locale,
     * so the decimal separator may be a comma.
     */
    @Override
    public void showNearestPlace(StellarPlaces.Model.Place place) {
        this.place = place;
        // The category image is loaded only when the place has a type category; otherwise the
        // image view keeps its previous content.
        StellarPlaces.Model.Category category = PlaceUtils.getTypeCategory(place);
        if (category != null) {
            Glide.with(getContext()).load(category.getImageUrl()).into(shopImageView);
        }
        float distanceInMeters = PlaceUtils.distanceFromCoordinates(place, location.getLatitude(), location.getLongitude());
        float distance = distanceInMeters / 1000.0f;

        distanceTextView.setText(String.format("%.1fkm", distance));
        shopTextView.setText(place.getAddress());

        showStoreState();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_checkin;
    }

    @Override
    protected CheckinPresenter<CheckinView> createPresenter() {
        return new CheckinPresenter<>();
    }

    /**
     * The button keeps the check-in label but is disabled, because there is no place to submit.
     */
    @Override
    public void showNoNearby() {
        activateGpsContainer.setVisibility(View.GONE);
        allowLocationContainer.setVisibility(View.GONE);
        storeInfoContainer.setVisibility(View.GONE);
        zeroNearbyContainer.setVisibility(View.VISIBLE);
        submitButton.setEnabled(false);
        submitButton.setText(R.string.action_checkin);
    }

    /**
     * Unregisters both update sources before the view is destroyed, so a late fix cannot call into
     * destroyed views.
     */
    @Override
    public void onDestroyView() {
        removeLegacyLocationUpdates();
        removeFusedLocationUpdates();
        super.onDestroyView();
    }

    /**
     * Closes the progress dialog and forwards completion to the host if the host implements the
     * listener.
     */
    @Override
    public void showCheckinResult(StellarChallenges.Model.ChallengeResponse response) {
        showProgress(false);
        if (listener != null) {
            listener.onChallengeCompleted();
        }
    }

    @Override
    public void onLocationPermissionDenied() {
        showAllowLocationState();
    }

    /**
     * The permission fragment is added only once per instance; the null check prevents a second
     * add when the fragment is attached again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChallengeCompletedListener) {
            listener = (ChallengeCompletedListener) context;
        }
        if (locationFragment == null) {
            locationFragment = new LocationPermissionFragment();
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.add(locationFragment, LocationPermissionFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The challenge arrives as JSON under "Challenge" and is parsed with Gson; later steps use
        // its id.
        String singleChallengeJson = this.getArguments().getString("Challenge");
        this.challenge = new Gson().fromJson(singleChallengeJson, StellarChallenges.Model.Challenge.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        storeInfoContainer = view.findViewById(R.id.store_info_container);
        activateGpsContainer = view.findViewById(R.id.activate_gps_container);
        allowLocationContainer = view.findViewById(R.id.allow_location_container);
        zeroNearbyContainer = view.findViewById(R.id.zeroy_nearby_container);

        distanceTextView = view.findViewById(R.id.distance_text_view);
        shopTextView = view.findViewById(R.id.shop_text_view);
        // Addresses are capped at two lines.
        shopTextView.setMaxLines(2);
        shopImageView = view.findViewById(R.id.shop_image_view);
        ViewCompat.setElevation(shopImageView, 16.0f);
        TextView zeroLabel = view.findViewById(R.id.zero_label);
        zeroLabel.setText(R.string.checkin_no_nearby_title);
        TextView activateDescription = view.findViewById(R.id.activate_gps_description);
        activateDescription.setText(R.string.checkin_activate_gps_description);
        TextView allowDescription = view.findViewById(R.id.allow_location_description);
        allowDescription.setText(R.string.checkin_activate_gps_description);
        submitButton = view.findViewById(R.id.submit_button);

        // hide the arrow, time and description views
        view.findViewById(R.id.arrow_image_view).setVisibility(View.GONE);
        view.findViewById(R.id.time_text_view).setVisibility(View.GONE);
        view.findViewById(R.id.zero_description).setVisibility(View.GONE);
        // The arrow is also looked up inside the zero-nearby container, so that copy of the arrow
        // is hidden as well.
        zeroNearbyContainer.findViewById(R.id.arrow_image_view).setVisibility(View.GONE);

        // Runs last, after every container and the button are bound, because the permission
        // callbacks switch between them.
        locationFragment.requestPermissionsIfNeeded();
    }

    /**
     * If a provider is enabled, it first asks the fused client for the last known location;
     * otherwise it shows the activate-GPS state.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onLocationPermissionGranted() {
        if (isLocationEnabled()) {
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
            fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    // A failed task is treated the same as having no cached location.
                    location = task.isSuccessful() ? task.getResult() : null;
                    if (location != null) {
                        showLoading();
                        getPresenter().checkinAtLocation(location.getLatitude(), location.getLongitude(), challenge.getId());
                    } else if (!requestingLocation) {
                        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            requestLegacyLocationUpdates();
                        } else {
                            requestFusedLocationUpdates();
                        }
                    }
                }
            });
        } else {
            showActivateGpsState();
        }
    }

    /**
     * Failures from both presenter calls: a failed submit closes its progress dialog, a failed lookup shows the error view.
     */
    @Override
    public void showError12(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            showProgress(false);
            AlertUtils.showMessage(getContext(), message);
        } else {
            onLoadFailed(message);
        }
    }
}
