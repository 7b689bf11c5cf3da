/*
 * Shows places on a Google map inside a child SupportMapFragment and lets the host search again
 * around wherever the user has panned. The map arrives asynchronously, so searchAt and
 * showPlacesBounds may be called before onMapReady. searchAt keeps its centre and callback in
 * fields that onMapReady replays. Camera listeners link the parts: a user gesture reveals the redo
 * button, each idle records the camera centre and answers any pending SearchCallback once with a
 * radius, and the button hands that centre and radius to the RedoSearchListener. Markers map back
 * to their Place through placeMarkers, so a tap can open the detail screen.
 */
package com.prinevel.locations.ui.places;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.prinevel.locations.core.StellarPlaces.Model.Place;

import it.thun.app.THUN.R;
import app.sdk.ActionIntents;
import sdk.analytics.tracking.AnalyticsTracker;
import app.util.ViewUtils;

import java.util.HashMap;
import java.util.List;

public class PlacesMapFragment extends Fragment
		implements OnMapReadyCallback, AnalyticsTracker.ActivityScreenListener, GoogleMap.OnCameraMoveStartedListener,
		GoogleMap.OnCameraIdleListener, View.OnClickListener {
	private GoogleMap googleMap;
	/**
	 * Set by the first user gesture and never cleared here, so after that any camera move not
	 * started by the app shows the redo button.
	 */
	private boolean sheetExpanded = false;
	private Button redoButton;
	/**
	 * Centre of the camera at the last idle; null until the first onCameraIdle.
	 */
	private Double cameraLatitude;
	private Double cameraLongitude;
	/**
	 * Centre of the last requested search, replayed by onMapReady and redoLastSearch; a redo click
	 * moves it to the camera centre.
	 */
	private Double searchLatitude;
	private Double searchLongitude;
	private RedoSearchListener searchListener;
	/**
	 * Lookup from each added marker to its Place, read by the marker click handler and emptied by
	 * clearMarkers.
	 */
	protected HashMap<Marker, Place> placeMarkers;
	/**
	 * One-shot callback answered with a radius at the next camera idle, then dropped.
	 */
	private SearchCallback pendingCallback;
	private List<Place> places;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		placeMarkers = new HashMap<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stellar_fragment_map, container, false);
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map);
		redoButton = ViewUtils.findViewInView(view, R.id.redo_search_button);
		redoButton.setOnClickListener(this);
		// The map is a child fragment declared in the layout; getMapAsync later calls onMapReady
		// on this fragment.
		mapFragment.getMapAsync(this);
		return view;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;

		// The my-location layer is turned on only when fine location is already granted; no
		// permission is requested here.
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			this.googleMap.setMyLocationEnabled(true);
		}
		this.googleMap.getUiSettings().setAllGesturesEnabled(true);
		this.googleMap.setOnCameraMoveStartedListener(this);
		this.googleMap.setOnCameraIdleListener(this);
		this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Place place = placeMarkers.get(marker);
				String placejson = new Gson().toJson(place);
				// Gson turns a null Place into the text "null", so a marker with no entry returns
				// false and the map keeps its default click behaviour instead of opening details.
				if (!placejson.equals("null")) {
					Intent intent = new Intent(ActionIntents.placeDetail.getAction(getActivity()));
					intent.putExtra("place", placejson);
					startActivity(intent);
				} else
					return false;
				return true;
			}
		});

		// Replays work asked for before the map existed; a stored search centre takes priority
		// over a stored place list.
		if (searchLatitude != null && searchLongitude != null)
			searchAt(searchLatitude, searchLongitude, pendingCallback);
		else if (places != null)
			showPlacesBounds(places);
	}

	@Override
	public void onCameraMoveStarted(int state) {
		// Reasons follow GoogleMap.OnCameraMoveStartedListener: 1 is a user gesture and 3 a move
		// started by the app. After the first gesture, gestures and API animations show the
		// button, while the app's own moves, such as the animation in searchAt, hide it.
		if (state == 1)
			sheetExpanded = true;
		if (sheetExpanded && state != 3)
			redoButton.setVisibility(View.VISIBLE);
		else if (state == 3)
			redoButton.setVisibility(View.GONE);
	}

	public void showPlacesBounds(List<Place> places) {
		// Before the map is ready, or for a null or empty list, nothing happens and the list is
		// not stored.
		if (googleMap != null && places != null && places.size() > 0) {
			this.places = places;
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			for (Place place : places)
				boundsBuilder.include(new LatLng(place.getLatitude(), place.getLongitude()));
			// Fits every place into view with 150 pixels of padding around the bounds.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150));
		}
	}

	@Override
	public void onCameraIdle() {
		cameraLatitude = googleMap.getCameraPosition().target.latitude;
		cameraLongitude = googleMap.getCameraPosition().target.longitude;

		// The idle that follows the animation in searchAt answers the pending callback with the
		// radius of the new view; clearing it makes the answer fire only once.
		if (pendingCallback != null) {
			pendingCallback.onSearchComplete(currentSearchRadius(), "m");
			pendingCallback = null;
		}
	}

	/**
	 * Null before the map is ready. Otherwise 90% of the distance from the centre to the far
	 * corner, reported as meters: 1000 gives 900.
	 */
	private Double currentSearchRadius() {
		if (googleMap != null) {
			return (SphericalUtil.computeDistanceBetween(googleMap.getProjection().getVisibleRegion().farRight, googleMap.getCameraPosition().target))
					* .9;
		} else return null;
	}

	@Override
	public int getScreenName() {
		return R.string.screen_places_map;
	}

	public void searchAt(double latitude, double longitude, SearchCallback callback) {
		searchLatitude = latitude;
		searchLongitude = longitude;
		// Stored before the map check, so onMapReady can replay the search and its callback once
		// the map arrives.
		pendingCallback = callback;
		if (googleMap != null) {
			LatLng updateSearchLoc = new LatLng(latitude, longitude);
			// Centres at zoom level 13; the radius reported later depends on the visible region
			// this produces.
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(updateSearchLoc, 13f);
			googleMap.animateCamera(cu);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.redo_search_button) {
			if (searchListener != null) {
				// Moves the stored search centre to the camera, so redoLastSearch and onMapReady
				// return to this spot.
				searchLatitude = cameraLatitude;
				searchLongitude = cameraLongitude;

				searchListener.onRedoSearch(
						cameraLatitude,
						cameraLongitude,
						currentSearchRadius(),
						"m");

				// Hidden after reporting; only a later camera move shows it again.
				redoButton.setVisibility(View.GONE);
			}
		}
	}

	public interface SearchCallback {
		void onSearchComplete(Double distance, String distanceUnit);
	}

	public interface RedoSearchListener {
		void onRedoSearch(double searchLatitude, double searchLongitude, Double distance, String distanceUnit);
	}

	public void redoLastSearch() {
		// Passes a null callback, which also discards any callback still waiting from an earlier
		// searchAt.
		if (searchLatitude != null && searchLongitude != null)
			searchAt(searchLatitude, searchLongitude, null);
	}

	public void setSearchListener(RedoSearchListener listener) {
		this.searchListener = listener;
	}

	public void clearMarkers() {
		// Emptying the lookup together with the map keeps taps from resolving to places of removed
		// markers.
		placeMarkers.clear();
		if (googleMap != null)
			googleMap.clear();
	}

	/**
	 * Needs the map to be ready, since googleMap is used here without a null check. Each Place
	 * becomes one marker at its coordinates.
	 */
	public void addMarkers(List<Place> places) {
		for (Place place : places) {
			LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
			Marker marker = googleMap.addMarker(
					new MarkerOptions().position(latLng)
			);
			placeMarkers.put(marker, place);
		}
	}
}
