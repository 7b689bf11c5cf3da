/*
 * Draws a list of places as markers on a Google map and frames the camera around them. newInstance
 * packs the places JSON and an optional user location into the fragment arguments, and onCreate
 * parses them back with Gson. onMapReady stores the map, centres on the user if a location was
 * given, and waits for the map to finish loading before it fits the bounds and adds the markers.
 * Each marker starts with a default shop drawable. When Glide loads the category image for that
 * place, the marker icon is replaced with it.
 */
package com.prinevel.thun.stores.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.DisplayUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.locations.ui.places.PlacesMapFragment;
import com.prinevel.thun.stores.PlaceUtils;

import it.thun.app.THUN.R;

import java.lang.reflect.Type;
import java.util.List;

public class StoreMapFragment extends PlacesMapFragment  {

  /**
   * Set in onMapReady. addMarkers and showPlacesBounds read it, so they work only after the map is
   * ready.
   */
  private GoogleMap googleMap2;

  private Location userLocation;

  /**
   * Parsed in onCreate from the "stores" argument. Gson returns null here when that argument is
   * null.
   */
  private List<StellarPlaces.Model.Place> stores;

  @Override
  public void addMarkers(List<StellarPlaces.Model.Place> placesList){
    for (StellarPlaces.Model.Place place : placesList) {
      LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
      GoogleMap googleMap = this.googleMap2;

      MarkerOptions markerOptions = new MarkerOptions();
      markerOptions.position(latLng);
      // A 0.5/0.5 anchor centres the icon on the coordinate instead of standing it on its bottom
      // edge.
      markerOptions.anchor(0.5f, 0.5f);
      markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_thun_shop_default));
      Marker marker = googleMap.addMarker(markerOptions);

      placeMarkers.put(marker,place);

      // Only places with a category get a remote icon. Others keep the default shop drawable.
      StellarPlaces.Model.Category category = PlaceUtils.getTypeCategory(place);
      if (category != null) {
        setMarkerIcon(marker, category.getImageUrl());
      }
    }
  }

  @Override
  public void showPlacesBounds(List<StellarPlaces.Model.Place> placesList){
    // For a null or empty list the bounds step is skipped, but the zoom cap below still applies to
    // the current camera, such as the user position set in onMapReady.
    if(placesList!=null&&placesList.size()>0){
      LatLngBounds.Builder builder = new LatLngBounds.Builder();
      for(StellarPlaces.Model.Place place : placesList){
        LatLng latLng =new LatLng(place.getLatitude(),place.getLongitude());
        builder.include(latLng);
      }
      // 150 pixels of padding keep edge markers clear of the screen border. The camera moves at
      // once, so the zoom cap below reads the new zoom.
      googleMap2.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
    }
    //never stay zoomed in closer than level 17
    if (googleMap2.getCameraPosition().zoom > 17.0f) {
      googleMap2.moveCamera(CameraUpdateFactory.zoomTo(17.0f));
    }
  }

  public static StoreMapFragment newInstance(String stores, Location userLocation) {
    final Bundle b = new Bundle();
    b.putString("stores", stores);
    b.putParcelable("location", userLocation);

    StoreMapFragment f = new StoreMapFragment();
    f.setArguments(b);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String stores = getArguments().getString("stores");
    Type listType = new TypeToken<List<StellarPlaces.Model.Place>>(){}.getType();
    this.stores = new Gson().fromJson(stores, listType);

    userLocation = getArguments().getParcelable("location");
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    super.onMapReady(googleMap);
    this.googleMap2 = googleMap;
    googleMap.getUiSettings().setMapToolbarEnabled(false);

    if(userLocation!=null){
      this.googleMap2.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(userLocation.getLatitude(),userLocation.getLongitude())));
    }

    // newLatLngBounds needs the map to have a laid-out size, so fitting the bounds waits for the
    // load callback rather than running straight after onMapReady.
    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
      @Override
      public void onMapLoaded() {
        showPlacesBounds(stores);
        addMarkers(stores);
      }
    });
  }

  private void setMarkerIcon(final Marker marker, String imageUrl) {
    Context context = getContext();
    if (TextUtils.isEmpty(imageUrl)) {
      return;
    }
    // The Glide target asks for a square bitmap 56dp on each side, so the icon has the same size
    // on every screen density.
    int iconSize = DisplayUtils.dpToPx(56.0f,context);
    RequestBuilder<Bitmap> bitmapRequest =Glide.with(context).asBitmap();
    bitmapRequest.load(imageUrl);
    bitmapRequest.into(new SimpleTarget<Bitmap>(iconSize, iconSize) {
      // The icon is swapped only when a bitmap arrives. If the load fails, the marker keeps the
      // default shop icon.
      @Override public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        if (marker != null) {
          marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
      }
    });
  }
}
