/*
 * Re-registers geofences around the device's current position. A start checks location permission
 * and settings, takes one location fix, then removes the threshold fence and the place fences left
 * by earlier runs. In mode 0 it then fetches nearby places from StellarPlaces and registers one
 * fence per place, plus a single exit-only threshold fence that encloses the furthest place; in
 * mode 1 it stops once the fences are removed. Each step is an asynchronous Task or listener
 * started from the previous step's success, and most failures end in stopSelf. Place fence events
 * go to GeofenceTransitionsService and threshold events to ThresholdTransitionsService, which
 * starts this service again so the fences follow the user.
 */
package com.prinevel.locations.ui.geofences;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.prinevel.locations.core.StellarPlaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeofenceService extends Service {

  private FusedLocationProviderClient locationClient;
  private GeofencingClient geofencingClient;
  private LocationRequest locationRequest;
  private LocationCallback locationCallback;
  private PendingIntent geofencePendingIntent;
  private PendingIntent thresholdPendingIntent;
  /**
   * Filled by the first location result and read by fetchNearbyPlaces, both for the nearby query
   * and as the centre of the threshold fence.
   */
  private Location lastLocation;
  private List<Geofence> geofences;
  /**
   * Outer radius in miles, set by updateRadiusMiles; in this class it is only logged once the
   * threshold fence is added.
   */
  private float radiusMiles;
  /**
   * Read from the args_mode extra: 0 refreshes the fences after removal, 1 only removes them. When
   * the start intent is null the previous value stays.
   */
  private int mode;

  public GeofenceService() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    // TODO: Return the communication channel to the service.
    throw new UnsupportedOperationException("Not yet implemented");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (ContextCompat.checkSelfPermission(getApplicationContext(),
      Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

      locationClient = LocationServices.getFusedLocationProviderClient(this);
      geofencingClient = LocationServices.getGeofencingClient(this);

      // One-shot: the callback unregisters itself on its first result, so a single fix drives one
      // remove-and-refresh cycle.
      locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
          lastLocation = locationResult.getLastLocation();
          locationClient.removeLocationUpdates(this);
          removeGeofences();
        }
      };

      // Requests a fix every 10 s, at most every 5 s, at balanced power; only the first result is
      // used because the callback unregisters itself.
      locationRequest = new LocationRequest();
      locationRequest.setInterval(10000);
      locationRequest.setFastestInterval(5000);
      locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

      // check for available location services
      LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
      builder.addLocationRequest(locationRequest);
      // Location updates are requested only after this settings check succeeds; if it fails the
      // service stops without touching existing fences.
      Task<LocationSettingsResponse> locationTask = LocationServices
        .getSettingsClient(this)
        .checkLocationSettings(builder.build());

      locationTask.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
        @Override
        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
          // request location updates
          requestLocationUpdates();
        }
      });

      locationTask.addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
          Log.i("GeofenceService", "location services not available");
          stopSelf();
        }
      });


      // mode is read only later, inside the removal callbacks that follow the location fix, so
      // assigning it after the listeners are attached still takes effect.
      if (intent != null) {
        mode = intent.getIntExtra("args_mode", 0);
      }

    } else {
      stopSelf();
    }

    // START_REDELIVER_INTENT makes the system restart the service with the same intent if its
    // process is killed while it is still started, so the mode extra is kept.
    return START_REDELIVER_INTENT;
  }

  private void requestLocationUpdates() {
    if (ContextCompat.checkSelfPermission(this,
      Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      stopSelf();
      return;
    }
    // Only reached from the settings check's success listener; the callback then starts
    // removeGeofences.
    locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
  }

  private void addGeofences(List<Geofence> geofences) {
    if (ContextCompat.checkSelfPermission(this,
      Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      stopSelf();
      return;
    }
    // With ENTER | DWELL as the initial trigger, fences the device is already inside fire as soon
    // as they are added, not only on a later crossing. The service stops once the add succeeds
    // or fails.
    GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
    builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL);
    builder.addGeofences(geofences);
    GeofencingRequest geofencingRequest = builder.build();
    // Registered with the place pending intent, so removeGeofences can drop all of these fences
    // later through that same intent.
    Task<Void> geofenceTask = geofencingClient.addGeofences(geofencingRequest, getGeofencePendingIntent());
    geofenceTask.addOnSuccessListener(new OnSuccessListener<Void>() {
      @Override
      public void onSuccess(Void aVoid) {
        Log.i("GeofenceService", "geofences added");
        stopSelf();
      }
    });
    geofenceTask.addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception e) {
        Log.i("GeofenceService", "geofences not added");
        stopSelf();
      }
    });
  }

  /**
   * Registers the single threshold fence under its own pending intent. Only a success listener is
   * attached, so the place fences are added whether or not this add succeeds.
   */
  private void addThresholdGeofence(Geofence geofence) {
    if (ContextCompat.checkSelfPermission(this,
      Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      stopSelf();
      return;
    }
    GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
    builder.addGeofence(geofence);
    GeofencingRequest geofencingRequest = builder.build();
    Task<Void> geofenceTask = geofencingClient.addGeofences(geofencingRequest, getThresholdPendingIntent());
    geofenceTask.addOnSuccessListener(new OnSuccessListener<Void>() {
      @Override
      public void onSuccess(Void aVoid) {
        Log.i("GeofenceService", "Radius is set to " + radiusMiles + " miles");
      }
    });
  }

  /**
   * Maps each place to a never-expiring circular fence whose request id is the place id as decimal
   * text; GeofenceTransitionReceiver and GeofenceTransitionsService parse it back to an int.
   */
  private List<Geofence> buildGeofences(List<StellarPlaces.Model.Place> places) {
    List<Geofence> geofences = new ArrayList<>();
    for (final StellarPlaces.Model.Place place : places) {
      Geofence.Builder builder = new Geofence.Builder();

      builder.setRequestId(place.getId() + "");
      builder.setCircularRegion(place.getLatitude(), place.getLongitude(), getRadiusMeters(place));
      // also dwelling reports here as well
      builder.setTransitionTypes(getTransitionTypes(place));
      // The loitering delay only matters when DWELL is among the place's transition types.
      builder.setLoiteringDelay(getDwellMillis(place));
      builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
      geofences.add(builder.build());
    }
    return geofences;
  }

  /**
   * Exit-only fence centred on the last fix with request id threshold; leaving it means the user
   * has moved past the radius that covers the furthest fetched place.
   */
  private Geofence buildThresholdGeofence(double lat, double lon, float radius) {
    Geofence.Builder builder = new Geofence.Builder();
    builder.setRequestId("threshold");
    builder.setCircularRegion(lat, lon, radius);
    builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT);
    builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
    return builder.build();
  }

  // geofence callback which receives transition events
  private PendingIntent getGeofencePendingIntent() {

    if (geofencePendingIntent == null) {
      Intent intent = new Intent(GeofenceTransitionsService.getGeofenceAction(this));
      intent.setPackage(this.getPackageName());
      // Request code 0 is shared with the threshold intent, but the actions differ, so the two
      // PendingIntents stay distinct. FLAG_MUTABLE lets the geofencing client fill in the event
      // data. A later run that builds the same action and package gets an equivalent
      // PendingIntent, which lets removeGeofences clear fences added by an earlier run.
      geofencePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
    return geofencePendingIntent;
  }

  // gets geofence dwell in millis
  private int getDwellMillis(StellarPlaces.Model.Place place) {
    int dwellSeconds = place.getDwell();
    // Dwell arrives in seconds, and zero or negative falls back to 5 minutes. Example: 90 gives
    // 90000 ms, 0 gives 300000 ms.
    return ((dwellSeconds > 0) ? dwellSeconds * 1000 : 5 * 60 * 1000);
  }

  // gets geofence radius in meters
  private float getRadiusMeters(StellarPlaces.Model.Place place) {
    double radius = place.getRadius();
    // Zero or negative radii fall back to 50 m; for example 0 gives 50.0f and 120.5 gives 120.5f.
    return (float) (radius > 0 ? place.getRadius() : 50.0);
  }

  private PendingIntent getThresholdPendingIntent() {

    if (thresholdPendingIntent == null) {
      Intent intent = new Intent(ThresholdTransitionsService.getThresholdAction(this));
      intent.setPackage(this.getPackageName());
      thresholdPendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
    return thresholdPendingIntent;
  }

  /**
   * Takes the last place, the furthest after sorting, and adds its fence radius, converted at 1609
   * m per mile, to its distance, which is treated as miles. It stores miles and returns meters.
   * Example: distance 2.0 and radius 50 m give about 2.0311 mi and about 3268 m. With no places
   * the fallback passes through unchanged, e.g. 8045 m gives 5.0 mi.
   */
  private float updateRadiusMiles(List<StellarPlaces.Model.Place> places, float fallbackRadiusMeters) {
    // determine range/threshold radius according to the furthest place
    if (places.size() > 0) {
      StellarPlaces.Model.Place place = places.get(places.size() - 1);
      radiusMiles = (float) place.getDistance() + (getRadiusMeters(place) / 1609);
      return radiusMiles * 1609;
    } else {
      radiusMiles = fallbackRadiusMeters / 1609;
      return fallbackRadiusMeters;
    }
  }

  // compares places based on distance
  private class PlaceDistanceComparator implements Comparator<StellarPlaces.Model.Place> {

    // compares place1 with place2
    @Override
    public int compare(StellarPlaces.Model.Place place1, StellarPlaces.Model.Place place2) {
      // Ascending by distance, so the furthest place ends up last, as updateRadiusMiles assumes.
      if (place1.getDistance() < place2.getDistance()) {
        return -1;
      } else if (place1.getDistance() > place2.getDistance()) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  // gets the transitions for a place, otherwise default
  private int getTransitionTypes(StellarPlaces.Model.Place place) {
    // Types are matched case-insensitively and unknown strings are skipped. A list holding only
    // unknown types, like a null or empty list, falls back to ENTER | EXIT.
    List<String> types = place.getClientEventTypes();

    // Example: ["Enter", "DWELL", "visit"] gives ENTER | DWELL, while ["visit"] alone gives ENTER
    // | EXIT.
    int transitionTypes;

    if (types != null && !types.isEmpty()) {
      transitionTypes = 0;
      for (String type : types) {
        switch (type.toLowerCase(Locale.US)) {
          case "enter":
            transitionTypes |= Geofence.GEOFENCE_TRANSITION_ENTER;
            break;
          case "exit":
            transitionTypes |= Geofence.GEOFENCE_TRANSITION_EXIT;
            break;
          case "dwell":
            transitionTypes |= Geofence.GEOFENCE_TRANSITION_DWELL;
            break;
        }
      }
      if (transitionTypes == 0) {
        transitionTypes = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;
      }
    } else {
      transitionTypes = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;
    }

    Log.i("geofencing", "" + transitionTypes);
    return transitionTypes;
  }

  // removes all previous geofences
  private void removeGeofences() {
    // The threshold fence is removed first, then the place fences. mode is acted on only after
    // both removals succeed. Mode values other than 0 and 1 do nothing here. Either removal
    // failing stops the service.
    final OnFailureListener stopOnFailure = new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception e) {
        stopSelf();
      }
    };
    Task<Void> thresholdRemovalTask = geofencingClient.removeGeofences(getThresholdPendingIntent());
    thresholdRemovalTask.addOnSuccessListener(new OnSuccessListener<Void>() {
      @Override
      public void onSuccess(Void aVoid) {
        Log.i("GeofenceService", "geofences removed");
        Task<Void> geofenceRemovalTask = geofencingClient.removeGeofences(getGeofencePendingIntent());
        geofenceRemovalTask.addOnSuccessListener(new OnSuccessListener<Void>() {
          @Override
          public void onSuccess(Void aVoid) {
            switch (mode) {
              case 0:
                fetchNearbyPlaces();
                break;
              case 1:
                stopSelf();
                break;
            }
          }
        });
        geofenceRemovalTask.addOnFailureListener(stopOnFailure);
      }
    });
    thresholdRemovalTask.addOnFailureListener(stopOnFailure);
  }

  // fetches nearby places and adds geofences when available
  private void fetchNearbyPlaces() {

    Map<String, String> params = new HashMap<>();
    // Only called after the location callback has set lastLocation. The unit is mi, matching the
    // miles that updateRadiusMiles treats getDistance as.
    params.put("lat", String.valueOf(lastLocation.getLatitude()));
    params.put("lon", String.valueOf(lastLocation.getLongitude()));
    params.put("with_client_events", "true");
    params.put("unit", "mi");

    StellarPlaces.getNearbyPlaces(params, new StellarPlaces.PlacesReceivedListener() {
      @Override
      public void success(StellarPlaces.Model.Places places) {
        Collections.sort(places.getPlaces(), new PlaceDistanceComparator());

        Geofence thresholdGeofence = buildThresholdGeofence(lastLocation.getLatitude(),
          lastLocation.getLongitude(), updateRadiusMiles(places.getPlaces(), places.getRadius()));
        // The threshold fence is added before the place fences and does not wait for them; it is
        // registered even when no places came back, using the response radius.
        addThresholdGeofence(thresholdGeofence);

        // add regions as geofences
        geofences = buildGeofences(places.getPlaces());
        if (geofences.size() > 0) {
          addGeofences(geofences);
        } else {
          // With no places there is nothing to register, so the service stops here instead of in
          // the addGeofences callbacks.
          stopSelf();
        }
      }

      @Override
      public void failure(String error) {
        stopSelf();
      }
    });
  }

  // pauses location periodical updates
  protected void stopLocationUpdates() {
    locationClient.removeLocationUpdates(locationCallback);
  }

}
