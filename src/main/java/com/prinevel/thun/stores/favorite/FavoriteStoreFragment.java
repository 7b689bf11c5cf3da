/*
 * Shows the user's favourite store: its address, a category image, an open or closed label and,
 * once location permission is granted, the distance to it. The presenter delivers the place
 * through showPlace, which stores it as the content view's tag. The click handler and the location
 * callback both read the place from that tag, so they act only on the last place shown. A local
 * broadcast named "action_favorite_change" triggers a refresh, and a child fragment added without
 * a container handles the permission and calls back into this class.
 */
package com.prinevel.thun.stores.favorite;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.prinevel.locations.core.StellarPlaces;

import app.sdk.ActionIntents;
import app.ui.refresh.RefreshFragment;
import app.view.permission.LocationPermissionFragment;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.prinevel.thun.stores.PlaceUtils;
import com.prinevel.thun.stores.StoreHours;

import it.thun.app.THUN.R;

public class FavoriteStoreFragment extends RefreshFragment<FavoriteStoreView, FavoriteStorePresenter> implements FavoriteStoreView, LocationPermissionFragment.LocationPermissionCallback {

    private LocationPermissionFragment childFragment;
    private ImageView shopImageView;
    private TextView shopTextView;
    private TextView distanceTextView;
    private TextView timeTextView;
    private FusedLocationProviderClient locationClient;

    /**
     * Passes the place to the detail screen as a JSON string under the "place" extra. Does nothing
     * when no place has been shown yet, since the tag is then null.
     */
    private void openPlaceDetail(StellarPlaces.Model.Place place) {
        if (place != null) {
            String gsonPlace = new Gson().toJson(place);
            Intent i = new Intent(ActionIntents.PLACE_DETAIL.getAction(getActivity()));
            i.putExtra("place", gsonPlace);
            startActivity(i);
        }
    }

    /**
     * Reloads on the favourite-change broadcast, using the presenter's forced refresh. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLoading();
            getPresenter().refreshData();
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_favorite_store;
    }

    @Override
    protected FavoriteStorePresenter createPresenter() {
        return new FavoriteStorePresenter();
    }

    /**
     * Same reload as the broadcast receiver, for direct callers.
     */
    public void reloadData2() {
        showLoading();
        getPresenter().refreshData();
    }


    /**
     * A null place leaves the previous content as it was. The tag is set first because the click
     * handler and the distance callback read the place from it.
     */
    @Override
    public void showPlace(StellarPlaces.Model.Place place) {
        if (place == null) {
            return;
        }
        mContentView.setTag(place);
        shopTextView.setText(place.getAddress());

        StellarPlaces.Model.Category category = PlaceUtils.getTypeCategory(place);
        if (category != null) {
            Glide.with(getContext()).load(category.getImageUrl()).into(shopImageView);
        }
        StoreHours hours = new StoreHours(place.getOperatingHoursDetailed());
        String status = hours.getStatus();
        if (status.equals(StoreHours.IN_STORE_HOURS)) {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(StoreHours.getStatusLabel(getContext(), status));
            timeTextView.setTextColor(getResources().getColor(R.color.thunOrangeDark));
            timeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_time, 0, 0, 0);
        } else if (status.equals(StoreHours.EMPTY_STORE_HOURS)) {
            timeTextView.setVisibility(View.INVISIBLE);
        } else {
            // Every status other than IN and EMPTY, PRE_STORE_HOURS included, shows the post-hours
            // label in red.
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(StoreHours.getStatusLabel(getContext(), StoreHours.POST_STORE_HOURS));
            timeTextView.setTextColor(getResources().getColor(R.color.thunRed));
            timeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_time_red, 0, 0, 0);
        }
        // Runs after the tag is set, because the granted callback reads the place from it.
        childFragment.requestPermissionsIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reuses a child fragment already attached under the tag, e.g. after recreation, so a
        // second one is not added.
        childFragment = (LocationPermissionFragment) getChildFragmentManager().findFragmentByTag(LocationPermissionFragment.TAG);
        if (childFragment == null) {
            childFragment = new LocationPermissionFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(childFragment, LocationPermissionFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("action_favorite_change"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shopImageView = view.findViewById(R.id.shop_image_view);
        shopTextView = view.findViewById(R.id.shop_text_view);
        distanceTextView = view.findViewById(R.id.distance_text_view);
        timeTextView = view.findViewById(R.id.time_text_view);
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlaceDetail((StellarPlaces.Model.Place) view.getTag());
            }
        });
        View nearestShopLabel = view.findViewById(R.id.nearest_shop_label);
        nearestShopLabel.setVisibility(View.GONE);
        ViewCompat.setElevation(shopImageView, 16.0F);

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationPermissionGranted() {
        // When the task fails or no last location is available, the distance text is left
        // unchanged.
        locationClient = LocationServices.getFusedLocationProviderClient(getContext());
        locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                Location location = task.isSuccessful() ? task.getResult() : null;
                if (location != null) {
                    // Casts the tag at completion time, so the distance is measured to the place
                    // shown then.
                    float distance = PlaceUtils.distanceToLocation((StellarPlaces.Model.Place) mContentView.getTag(), location);
                    // Converts metres to kilometres with one decimal, e.g. 2345 m gives "2.3km".
                    // The default locale decides the decimal separator.
                    distanceTextView.setText(String.format("%.1fkm", distance / 1000.0f));
                }

            }
        });
    }

    /**
     * Denial leaves the distance text as it is.
     */
    @Override
    public void onLocationPermissionDenied() {

    }
}
