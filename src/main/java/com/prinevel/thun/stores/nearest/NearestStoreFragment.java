/*
 * Shows the nearest store on a tappable card, or a prompt when location is unavailable.
 * onViewCreated asks the child permission fragment to check permissions. Denial shows the
 * allow-location prompt. Permission with a provider on fetches a position, trying the last known
 * fix first and then one fix from GPS or the fused provider. The presenter answers through
 * showNearestStore or showNoNearbyStores. Four containers are mutually exclusive: each show method
 * hides the other three and replaces the card's click action. Outcomes are reported to the host's
 * ContentRefreshListener when the host implements it.
 */
package com.prinevel.thun.stores.nearest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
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
import com.prinevel.locations.core.StellarPlaces.Model.Category;
import com.prinevel.locations.core.StellarPlaces.Model.Place;
import com.prinevel.thun.home.ContentRefreshListener;
import com.prinevel.thun.stores.PlaceUtils;
import com.prinevel.thun.stores.StoreHours;
import com.prinevel.thun.stores.StoreLocatorActivity;

import app.sdk.ActionIntents;
import app.ui.refresh.RefreshFragment;
import app.view.permission.LocationPermissionFragment;

import it.thun.app.THUN.R;

public class NearestStoreFragment
        extends RefreshFragment<NearestStoreView, NearestStorePresenter>
        implements LocationPermissionFragment.LocationPermissionCallback,
        NearestStoreView, SettingsDialogFragment.SettingsDialogListener
{
    /**
     * Headless child fragment that runs the permission check and calls back
     * onLocationPermissionGranted or onLocationPermissionDenied. It is found or created in
     * onAttach, so it exists before onViewCreated uses it.
     */
    private LocationPermissionFragment placesFragment;
    private View storeInfoContainer;
    private View activateGpsContainer;
    private View allowLocationContainer;
    /**
     * The tappable card. Its tag holds the Place shown, or null, and each show method replaces its
     * click listener.
     */
    private View contentView;
    private TextView distanceTextView;
    private TextView timeTextView;
    private ImageView shopImageView;
    private TextView shopTextView;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback fusedLocationCallback;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * True while a GPS or fused update request is pending; it stops a second request from being
     * registered and is cleared only by the stop methods.
     */
    private boolean locationRequested;
    private View zeroNearbyContainer;
    /**
     * The host activity, kept only when it implements ContentRefreshListener; otherwise it stays
     * null and every notification is skipped.
     */
    private ContentRefreshListener homeCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1111 reruns the permission check from the start.
        if (requestCode == 1111)
        {
            placesFragment.requestPermissionsIfNeeded();
        }
        else if (requestCode == 2222)
        {
            // Both fine and coarse location must be granted before continuing as if permission had
            // just been granted; otherwise nothing happens.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            if (ContextCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                onLocationPermissionGranted();
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void fetchLocation()
    {
        // Switches to the store card and its loading state before any position is known.
        showStoreInfo();
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>()
        {
            @Override
            public void onComplete(Task<Location> task)
            {
                // A failed task is treated the same as having no cached fix.
                Location location = task.isSuccessful() ? task.getResult() : null;

                if (location == null)
                {
                    /*
                        only request updates if none are already pending
                     */
                    if (!locationRequested)
                    {
                        /*
                            try to request GPS location updates first,
                            and if GPS is not enabled, request updates from the fused provider
                         */
                        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                        {
                            requestGpsUpdates();
                        }
                        else
                        {
                            requestFusedUpdates();
                        }
                    }
                }
                else
                {
                    // A cached fix is used directly and no update request is made.
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    getPresenter().loadNearbyPlaces(latitude, longitude);
                }
            }
        });


    }

    private boolean isLocationEnabled()
    {
        // Looked up afresh rather than read from the field, because this check runs before
        // fetchLocation sets that field. Either GPS or the network provider counts as enabled, so
        // the fused path can run with GPS off.
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void showActivateGps()
    {
        storeInfoContainer.setVisibility(View.GONE);
        allowLocationContainer.setVisibility(View.GONE);
        zeroNearbyContainer.setVisibility(View.GONE);
        activateGpsContainer.setVisibility(View.VISIBLE);

        // In this state, tapping the card opens the location settings dialog.
        contentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLocationSettingsDialog();
            }
        });

        showContent();
    }

    private void showAllowLocation()
    {
        activateGpsContainer.setVisibility(View.GONE);
        storeInfoContainer.setVisibility(View.GONE);
        zeroNearbyContainer.setVisibility(View.GONE);
        allowLocationContainer.setVisibility(View.VISIBLE);

        contentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showAppSettingsDialog();
            }
        });

        showContent();
    }

    private void showAppSettingsDialog()
    {
        int title = R.string.discover_shop_title;
        int message = R.string.discover_shop_app_settings;
        int positiveAction = R.string.go_to_settings;

        // The same dialog class serves both prompts; only the first argument and the message
        // differ, and both use the tag "location_dialog".
        DialogFragment fragment =
                SettingsDialogFragment.newInstance(
                        1, title, message, positiveAction
                );

        FragmentManager fragmentManager = getChildFragmentManager();
        fragment.show(fragmentManager, "location_dialog");
    }

    private void showLocationSettingsDialog()
    {
        int title = R.string.discover_shop_title;
        int message = R.string.discover_shop_location_settings;
        int positiveAction = R.string.go_to_settings;

        DialogFragment fragment =
                SettingsDialogFragment.newInstance(
                        0, title, message, positiveAction
                );

        FragmentManager fragmentManager = getChildFragmentManager();
        fragment.show(fragmentManager, "location_dialog");
    }

    private void showStoreInfo()
    {
        activateGpsContainer.setVisibility(View.GONE);
        allowLocationContainer.setVisibility(View.GONE);
        zeroNearbyContainer.setVisibility(View.GONE);
        storeInfoContainer.setVisibility(View.VISIBLE);

        contentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag is set by showNearestStore and cleared by showNoNearbyStores; with no
                // place, a tap opens the full store locator instead.
                Place place = (Place) v.getTag();

                if (place == null)
                {
                    Intent intent = new Intent(getContext(), StoreLocatorActivity.class);
                    startActivity(intent);
                }
                else
                {
                    // The place travels as a JSON string in the "place" extra of the action intent
                    // that ActionIntents provides.
                    String placeJson = new Gson().toJson(place);

                    Intent intent = new Intent(ActionIntents.getPlaceAction(getContext()));
                    intent.putExtra("place", placeJson);
                    startActivity(intent);
                }
            }
        });

        /*
            if refreshing, dont show progress bar overlay
         */
        if (!getPresenter().isRefreshing())
        {
            showLoading();
        }
    }

    private void requestGpsUpdates()
    {
        if (locationManager != null)
        {
            // Marked pending before registering, so a second fetch while waiting does not add
            // another request.
            locationRequested = true;

            // The listener is built once and reused, so removeUpdates in stopGpsUpdates removes
            // the same object that was registered.
            if (locationListener == null)
            {
                locationListener = new LocationListener()
                {
                    @Override
                    public void onLocationChanged(Location location)
                    {
                        showLoading();

                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        getPresenter().loadNearbyPlaces(latitude, longitude);

                        // Only one fix is needed, so updates stop after the first.
                        stopGpsUpdates();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras)
                    {
                    }

                    @Override
                    public void onProviderEnabled(String provider)
                    {
                    }

                    @Override
                    public void onProviderDisabled(String provider)
                    {
                    }
                };
            }

            // Minimum time 0 ms and minimum distance 10 metres between updates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);

        }
    }

    @SuppressLint("MissingPermission")
    private void requestFusedUpdates()
    {
        if (this.fusedLocationClient != null)
        {
            LocationRequest request = new LocationRequest();
            // Asks for updates every 10 seconds, accepts them as often as every 5, at balanced
            // power accuracy.
            request.setInterval(10000);
            request.setFastestInterval(5000);
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);


            if (fusedLocationCallback == null)
            {
                fusedLocationCallback = new LocationCallback()
                {
                    @Override
                    public void onLocationResult(LocationResult locationResult)
                    {
                        super.onLocationResult(locationResult);

                        // getLastLocation gives the newest fix in the batch, which may be null.
                        Location location = locationResult.getLastLocation();

                        if (location != null)
                        {
                            showLoading();

                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();

                            getPresenter().loadNearbyPlaces(latitude, longitude);
                        }
                        else
                        {
                            if (homeCallback != null)
                            {
                                homeCallback.onContentRefreshFailure();
                            }
                        }

                        // Stops after the first result whether or not it held a location, so a
                        // null fix ends the attempt with a failure report instead of waiting.
                        stopFusedUpdates();
                    }
                };
            }

            locationRequested = true;
            // A null Looper makes the client deliver callbacks on the calling thread's looper.
            fusedLocationClient.requestLocationUpdates(request, fusedLocationCallback, null);
        }
    }

    private void stopGpsUpdates()
    {
        if (locationManager != null && locationListener != null)
        {
            locationManager.removeUpdates(locationListener);
            // The pending flag is cleared only when there was a listener to remove.
            locationRequested = false;
        }
    }

    private void stopFusedUpdates()
    {
        if (fusedLocationClient != null && fusedLocationCallback != null)
        {
            fusedLocationClient.removeLocationUpdates(fusedLocationCallback);
            locationRequested = false;
        }
    }

    @Override
    public void showNearestStore(Place place, double latitude, double longitude)
    {
        // Uses the image of the place's type category when it has one, and a bundled shop icon
        // otherwise.
        Category category = PlaceUtils.getTypeCategory(place);

        if (category != null)
        {
            Glide.with(getContext()).load(category.getImageUrl()).into(shopImageView);
        }
        else
        {
            int drawableId = R.drawable.ic_thun_shop;
            Drawable drawable = ResourcesCompat.getDrawable(getResources(),drawableId, null);
            shopImageView.setImageDrawable(drawable);
        }

        /*
            place location
         */

        float distanceMeters = PlaceUtils.distanceFromCoordinates(place, latitude, longitude);
        // Converts metres to kilometres shown with one decimal: 2345 m becomes 2.345 and is
        // formatted as "2.3km". String.format uses the default locale, so the decimal separator
        // follows it.
        float distanceKm = (float) distanceMeters / 1000;

        distanceTextView.setText(String.format("%.1fkm", distanceKm));
        shopTextView.setText(place.getAddress());

        /*
            place status
         */

        StoreHours hours = new StoreHours(place.getOperatingHoursDetailed());
        String status = hours.getStatus();

        // Three cases: "in_store" shows its own label in orange, "empty_store" hides the line, and
        // every other status is shown with the "post_store" label in red.
        if (status.equals("in_store"))
        {
            String statusLabel = StoreHours.getStatusLabel(getContext(), status);

            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(statusLabel);
            timeTextView.setTextColor(getResources().getColor(R.color.thunOrangeDark));
            timeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_time,0,0,0);
        }
        else if (status.equals("empty_store"))
        {
            // INVISIBLE rather than GONE keeps the line's space in the layout.
            timeTextView.setVisibility(View.INVISIBLE);
        }
        else
        {
            String statusLabel = StoreHours.getStatusLabel(getContext(), "post_store");

            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(statusLabel);
            timeTextView.setTextColor(getResources().getColor(R.color.thunRed));
            timeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_time_red,0,0,0);
        }


        distanceTextView.setVisibility(View.VISIBLE);

        // Showing a place makes a tap on the card open that place's details.
        contentView.setTag(place);

        if (homeCallback != null)
        {
            homeCallback.onContentRefreshSuccess();
        }
    }

    @Override
    public void showNoNearbyStores()
    {
        activateGpsContainer.setVisibility(View.GONE);
        allowLocationContainer.setVisibility(View.GONE);
        storeInfoContainer.setVisibility(View.GONE);
        zeroNearbyContainer.setVisibility(View.VISIBLE);

        // A null tag routes card taps to the store locator.
        contentView.setTag(null);

        if (homeCallback != null)
        {
            homeCallback.onContentRefreshSuccess();
        }
    }

    @Override
    public void onLocationPermissionDenied()
    {
        showAllowLocation();

        if (homeCallback != null)
        {
            homeCallback.onContentRefreshFailure();
        }
    }

    /**
     * The permission fragment is added here rather than in onViewCreated, because onViewCreated
     * already calls requestPermissionsIfNeeded on it.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Only a host implementing ContentRefreshListener receives success and failure
        // notifications.
        if (context instanceof ContentRefreshListener)
        {
            homeCallback = (ContentRefreshListener) context;
        }

        // After recreation the child fragment manager restores the fragment under its tag, so it
        // is looked up before a new one is added, avoiding a duplicate.
        placesFragment = (LocationPermissionFragment) getChildFragmentManager().findFragmentByTag(LocationPermissionFragment.TAG);

        if (placesFragment == null)
        {
            placesFragment = new LocationPermissionFragment();

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(placesFragment, LocationPermissionFragment.TAG);
            // The commit runs later, but placesFragment is assigned right away, so onViewCreated
            // can call it.
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        // Both update requests are removed along with the views, since their callbacks touch views
        // and the presenter.
        stopGpsUpdates();
        stopFusedUpdates();
        super.onDestroyView();
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.fragment_nearest_store;
    }

    @Override
    public void onLoadFailed(String message)
    {
        // Only notifies the host; the inherited handling is not called.
        if (homeCallback != null)
        {
            homeCallback.onContentRefreshFailure();
        }
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();

        // A refresh reruns the whole chain from the permission check, so a new position is fetched
        // each time.
        placesFragment.requestPermissionsIfNeeded();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        storeInfoContainer = view.findViewById(R.id.store_info_container);
        activateGpsContainer = view.findViewById(R.id.activate_gps_container);
        allowLocationContainer = view.findViewById(R.id.allow_location_container);
        zeroNearbyContainer = view.findViewById(R.id.zeroy_nearby_container);
        distanceTextView = view.findViewById(R.id.distance_text_view);
        timeTextView = view.findViewById(R.id.time_text_view);
        shopTextView = view.findViewById(R.id.shop_text_view);
        shopTextView.setMaxLines(2);
        shopImageView = view.findViewById(R.id.shop_image_view);
        // Raises the shop image by 16 pixels, the same elevation the type grid uses.
        ViewCompat.setElevation(shopImageView, 16);
        contentView = view.findViewById(R.id.content_view);

        // Starts the flow; the result arrives through onLocationPermissionGranted or
        // onLocationPermissionDenied.
        placesFragment.requestPermissionsIfNeeded();
    }

    @Override
    protected NearestStorePresenter createPresenter()
    {
        return new NearestStorePresenter();
    }

    @Override
    public void onLocationPermissionGranted()
    {
        // With location on, fetch a position; with it off, show the activate-GPS prompt.
        if (isLocationEnabled())
        {
            fetchLocation();
        }
        else
        {
            showActivateGps();
        }

        // With location off, the host is also told the refresh failed, since no store can be
        // loaded.
        if (!isLocationEnabled())
        {
            if (homeCallback != null)
            {
                homeCallback.onContentRefreshFailure();
            }

        }
    }
}
