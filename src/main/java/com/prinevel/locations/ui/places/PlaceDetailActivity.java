/*
 * Shows the details of one place that arrives as a JSON string extra, decoded with Gson in
 * onCreate. When decoding yields a place, the text views and toolbar are filled in, and two
 * buttons are wired up: one starts a navigation intent to the place's coordinates, the other
 * stores the place as the default in shared preferences. The map fragment is then asked for its
 * map asynchronously, and onMapReady centres a static map on the place and adds a single marker.
 * The place and placeJson fields are set once in onCreate and read later by the click handlers,
 * the preference helpers and onMapReady.
 */
package com.prinevel.locations.ui.places;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import it.thun.app.THUN.R;
import app.common.core.util.AlertUtils;
import app.shake.BaseShakeActivity;
import app.util.ViewUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.prinevel.locations.core.StellarPlaces;

import java.util.Locale;

public class PlaceDetailActivity extends BaseShakeActivity implements OnMapReadyCallback {
	private TextView labelView;
    private TextView addressView;
    private TextView distanceView;
    private TextView hoursView;

    private Button navigateButton;
    private Button saveButton;
    
    protected GoogleMap googleMap;

    public StellarPlaces.Model.Place place;
    private String placeJson;
    private SharedPreferences prefs;
	
	@Override
    public int getScreenName() {
        return R.string.screen_place_details;
    }
	
	/**
	 * Reads the stored default label and compares it with the given label, so two places that
	 * share a label are treated as the same default. It also reassigns prefs as a side effect.
	 */
	private boolean isSavedAsDefault(String placeLabel){
        prefs = getSharedPreferences("SAVE_MAP_AS_DEFAULT", 0);
        String temp = prefs.getString("SAVE_MAP_AS_DEFAULT", "");
        return temp.equals(placeLabel);
    }
	
	/**
	 * Writes both keys only when the label differs from the stored one. When the label already
	 * matches, nothing is rewritten here, and the JSON refresh for that case happens in onCreate.
	 * The two apply() calls are separate edits, each committed on its own.
	 */
	private void saveAsDefault(String placeLabel){
        prefs = getSharedPreferences("SAVE_MAP_AS_DEFAULT", 0);
        if(!isSavedAsDefault(placeLabel)){
            prefs.edit().putString("SAVE_MAP_AS_DEFAULT", placeLabel).apply();
            prefs.edit().putString("SAVE_DEFAULT_STORE", placeJson).apply();
        }
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stellar_activity_place_detail);
        
        labelView = (TextView) ViewUtils.findView(this, R.id.label_text_view);
        addressView = (TextView) ViewUtils.findView(this, R.id.address_text_view);
        navigateButton = (Button) ViewUtils.findView(this, R.id.navigate_button);
        hoursView = (TextView) ViewUtils.findView(this, R.id.operating_hours_text_view);
        distanceView = (TextView) ViewUtils.findView(this, R.id.distance_text_view);
        saveButton = (Button) ViewUtils.findView(this, R.id.save_button);

        // If the "place" extra is missing, fromJson on null returns null, so place stays null and
        // every place-dependent step below is skipped. The toolbar then gets an empty title.
        placeJson = getIntent().getStringExtra("place");
        place = new Gson().fromJson(placeJson, StellarPlaces.Model.Place.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(place != null ? place.getLabel() : "");
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        
        if (place != null) {
        	// Locale.US forces a dot as the decimal separator, and %.2f rounds to two places. For
        	// example, a distance of 1.2345 with unit "km" gives "1.23 km".
        	String distance = String.format(Locale.US, "%.2f ", place.getDistance()) + place.getDistanceUnit();
        	
        	labelView.setText(place.getLabel());
            addressView.setText(place.getAddress());
            hoursView.setText(place.getOperatingHours());
            distanceView.setText(distance);

            navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, latitude 45.1 and longitude 9.2 give
                    // "google.navigation:q=45.1,9.2". The activity query runs before startActivity
                    // so that, when no app handles the URI, a message is shown instead of the
                    // launch failing.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+ place.getLatitude() +","+ place.getLongitude()));
                    if (getPackageManager().queryIntentActivities(i, 0).size() > 0) {
                        startActivity(i);
                    } else {
                        AlertUtils.showMessage(PlaceDetailActivity.this, getString(R.string.no_navigation));
                    }
                }
            });

            // The initial button text reflects whether this place's label is already the stored
            // default.
            String save = (isSavedAsDefault(place.getLabel())) ? getResources().getString(R.string.currently_saved_as_default)
                    : getResources().getString(R.string.save_store_as_default);

            saveButton.setText(save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label switches to the "saved" text even when saveAsDefault wrote nothing
                    // because the place was already the default.
                    saveAsDefault(place.getLabel());
                    String save = getResources().getString(R.string.currently_saved_as_default);
                    saveButton.setText(save);
                }
            });

            // When this place is already the default, its stored JSON is overwritten with the JSON
            // just received. This keeps fields such as distance and hours current.
            if(isSavedAsDefault(place.getLabel())){
                prefs = getSharedPreferences("SAVE_MAP_AS_DEFAULT", 0);
                prefs.edit().putString("SAVE_DEFAULT_STORE", placeJson).apply();
            }

            // The map is only requested when a place was decoded. onMapReady then runs later on
            // the main thread and checks place again.
            SupportMapFragment sMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            sMapFragment.getMapAsync(this);

        }
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button, and the event is still passed to
        // super afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
    	if(place != null){
	        LatLng coordinate = new LatLng(place.getLatitude(), place.getLongitude());
	        this.googleMap = googleMap;
	
	        // setMyLocationEnabled needs the fine location permission, so the blue-dot layer is
	        // enabled only when that permission has already been granted.
	        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	            this.googleMap.setMyLocationEnabled(true);
	        }
	
	        // Zoom level 15 frames the area around the place at roughly street scale.
	        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 15));
	        
	        GoogleMap currentMap = this.googleMap;
	        MarkerOptions marker = new MarkerOptions();
	        marker.position(coordinate);
	        currentMap.addMarker(marker);

	        // Disabling all gestures turns the map into a fixed preview of the marker's
	        // surroundings.
	        this.googleMap.getUiSettings().setAllGesturesEnabled(false);

	        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
	            @Override
	            public void onInfoWindowClick(Marker mapObject) {
	            }
	        });
    	}
    }
    
}
