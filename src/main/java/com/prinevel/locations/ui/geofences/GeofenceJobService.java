/*
 * Gets one location fix, clears earlier geofences, then fetches nearby places from StellarPlaces
 * and registers one geofence per place plus a "threshold" geofence centred on the user. onStartJob
 * checks location settings, requestLocationUpdates starts updates, and the callback stores
 * lastLocation and calls resetGeofences. resetGeofences removes both geofence sets in turn and, in
 * mode 0, calls fetchNearbyPlaces, which builds and adds the new geofences. Place geofences report
 * to GeofenceTransitionReceiver and the threshold's exit reports to ThresholdTransitionReceiver.
 * The callbacks share jobParameters, which finishJob needs, and lastLocation, which must be set
 * before fetchNearbyPlaces reads it.
 */
package com.prinevel.locations.ui.geofences;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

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

/**
 * This class runs in the background, creating geofences around the user, so we can instantly
 * know if the user is near a place.
 */
@TargetApi(21)
public class GeofenceJobService extends JobService {
    /**
     * Created lazily by getCheckEventsIntent and reused, so removal and registration use the same
     * PendingIntent for place geofences.
     */
    private PendingIntent checkEventsIntent;
    /**
     * Created lazily by getRefreshIntent and reused for the threshold geofence, for both removal
     * and registration.
     */
    private PendingIntent refreshIntent;
    private GeofencingClient geofencingClient;
    private JobParameters jobParameters;
    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private Location lastLocation;
    /**
     * Threshold radius in miles, set by computeThresholdRadius and read only by the log after the
     * threshold is added.
     */
    private float radiusMiles;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i("GeofenceJob", "onStartJob");
        this.jobParameters = jobParameters;
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        geofencingClient = LocationServices.getGeofencingClient(this);
        // Handles only the first result: it stores the fix, stops updates and then starts the
        // geofence reset.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                //get latest location from results
                lastLocation = result.getLastLocation();
                // Stopping updates first keeps later fixes, which would arrive every 5 to 10
                // seconds, from running resetGeofences again.
                removeLocationUpdates();
                resetGeofences();
            }
        };
        // Asks for a fix every 10 s, and at most every 5 s, at balanced power accuracy; the same
        // request is used for the settings check.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest settingsRequest = builder.build();

        // The settings check gates the flow: success leads to requestLocationUpdates, and failure
        // ends the job.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this)
                .checkLocationSettings(settingsRequest);
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                requestLocationUpdates();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i("GeofenceJob", "location services not available");
                finishJob();
            }
        });
        // True tells the system the work goes on in callbacks, so the job stays active until
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        removeLocationUpdates();
        // False asks the system not to reschedule the job after it is stopped.
        return false;
    }

    private void requestLocationUpdates() {
        // Without fine location permission no updates are requested, and the job ends at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            finishJob();
            return;
        }

        locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    private void removeLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Needs lastLocation to be set, which the location callback does before resetGeofences runs.
     * The "mi" unit makes the distances in the reply miles, which computeThresholdRadius relies
     * on.
     */
    private void fetchNearbyPlaces() {
        Map<String, String> query = new HashMap<>();
        query.put("lat", String.valueOf(lastLocation.getLatitude()));
        query.put("lon", String.valueOf(lastLocation.getLongitude()));
        query.put("with_client_events", "true");
        query.put("unit", "mi");

        StellarPlaces.getNearbyPlaces(query, new StellarPlaces.PlacesReceivedListener() {
            @Override
            public void success(StellarPlaces.Model.Places places) {
                if (places != null && places.getPlaces() != null) {
                    // Sorting nearest first leaves the farthest place last, where
                    // computeThresholdRadius reads it.
                    Collections.sort(places.getPlaces(), new DistanceComparator());
                    Geofence threshold = buildThresholdGeofence(lastLocation.getLatitude(), lastLocation.getLongitude(), computeThresholdRadius(places.getPlaces(), places.getRadius()));
                    // The threshold add runs on its own and is not awaited; the job's end depends
                    // only on the place geofences being added.
                    addThresholdGeofence(threshold);

                    List<Geofence> list = buildGeofences(places.getPlaces());
                    // If no place yields any transition type there is nothing to add, so the job
                    // ends here.
                    if (list.size() > 0) {
                        addGeofences(list);
                    } else {
                        finishJob();
                    }
                } else {
                    finishJob();
                }
            }

            @Override
            public void failure(String error) {
                finishJob();
            }
        });
    }

    /**
     * Removes the threshold geofence by its PendingIntent, then the place geofences by theirs, so
     * both old sets are gone before new ones are added.
     */
    private void resetGeofences() {
        // Either removal failing ends the job.
        final OnFailureListener notRemoved = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i("GeofenceJob", "geofences not removed");
                finishJob();
            }
        };
        geofencingClient.removeGeofences(getRefreshIntent()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("GeofenceJob", "geofences removed");
                geofencingClient.removeGeofences(getCheckEventsIntent()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Mode 0 rebuilds the geofences from a fresh place list. Mode 1 only
                        // clears them and finishes.
                        int mode = jobParameters.getExtras().getInt("args_mode");
                        switch (mode) {
                            case 0:
                                fetchNearbyPlaces();
                                break;
                            case 1:
                                finishJob();
                                break;
                        }
                    }
                }).addOnFailureListener(notRemoved);
            }
        }).addOnFailureListener(notRemoved);
    }


    /**
     * Add a list of geofences
     */
    private void addGeofences(List<Geofence> list) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            finishJob();
            return;
        }

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        //trigger on entry and on dwell for places the user is already in
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER + GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(list);
        GeofencingRequest geofencingRequest = builder.build();
        // Every place geofence shares one PendingIntent, so transitions reach
        // GeofenceTransitionReceiver with the CHECK_EVENTS action. The job ends whether adding
        // succeeds or fails.
        geofencingClient.addGeofences(geofencingRequest, getCheckEventsIntent()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("GeofenceJob", "geofences added");
                finishJob();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i("GeofenceJob", "geofences not added");
                finishJob();
            }
        });
    }

    /**
     * Registered under the refresh intent, so leaving the threshold circle reaches
     * ThresholdTransitionReceiver instead of the place receiver.
     */
    private void addThresholdGeofence(Geofence geofence) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            finishJob();
            return;
        }

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofence(geofence);
        GeofencingRequest geofencingRequest = builder.build();
        geofencingClient.addGeofences(geofencingRequest, getRefreshIntent()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i("GeofenceJob", "Radius is set to " + radiusMiles + " miles");
            }
        });
    }

    /**
     * Build geofences from places list.
     */
    private List<Geofence> buildGeofences(List<StellarPlaces.Model.Place> places) {
        // Places with no transition types are skipped. Each request id is the place id as a
        // decimal string, so a transition identifies its place.
        List<Geofence> geofences = new ArrayList<>();
        for (StellarPlaces.Model.Place place : places) {
            int transitionTypes = getTransitionTypes(place);
            if (transitionTypes == 0) {
                continue;
            }
            Geofence geofence = new Geofence.Builder()
                    .setRequestId("" + place.getId())
                    .setCircularRegion(place.getLatitude(), place.getLongitude(), getGeofenceRadius(place))
                    .setTransitionTypes(transitionTypes) //1=entry,2=exit,4=dwelling
                    .setLoiteringDelay(getLoiterDelayMillis(place))
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build();
            geofences.add(geofence);
        }

        return geofences;
    }

    private Geofence buildThresholdGeofence(double lat, double lng, float radius) {
        // Centred on the user's last fix, it fires only on exit and never expires, so leaving the
        // covered area triggers a refresh.
        Geofence geofence = new Geofence.Builder()
                .setRequestId("threshold")
                .setCircularRegion(lat, lng, radius)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();

        return geofence;
    }

    private void finishJob() {
        Log.i("GeofenceJob", "job finished");
        // False means the job is not rescheduled, whatever path ended it.
        jobFinished(jobParameters, false);
    }

    private PendingIntent getCheckEventsIntent() {
        if (checkEventsIntent == null) {
            Intent intent = new Intent(this, GeofenceTransitionReceiver.class);
            intent.setAction("com.prinevel.locations.ui.geofences.action.CHECK_EVENTS");
            // Request code 0 is used for both broadcasts, but the target class and action differ,
            // so the two PendingIntents stay distinct. The mutable flag lets the geofencing
            // service add its transition extras to the broadcast.
            checkEventsIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        return checkEventsIntent;
    }

    private PendingIntent getRefreshIntent() {
        if (refreshIntent == null) {
            Intent intent = new Intent(this, ThresholdTransitionReceiver.class);
            intent.setAction("com.prinevel.locations.ui.geofences.action.REFRESH_GEOFENCES");
            refreshIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        return refreshIntent;
    }

    /**
     * Build geofence's radius
     */
    private float getGeofenceRadius(StellarPlaces.Model.Place place) {
        // The radius is passed to setCircularRegion, which takes metres; a zero or negative radius
        // falls back to 50 m.
        return place.getRadius() > 0 ? (float) place.getRadius() : 50;
    }

    /**
     * Fetch appropriate loiter delay millis.
     */
    private int getLoiterDelayMillis(StellarPlaces.Model.Place place) {
        // Dwell is in seconds: a dwell of 30 gives 30000 ms, and zero or less gives the 300000 ms
        // default.
        return place.getDwell() > 0 ? place.getDwell() * 1000 : 5 * 60 * 1000; // 5 minutes
    }

    private int getTransitionTypes(StellarPlaces.Model.Place place) {
        // The default is enter plus exit. A non-empty list replaces it. Names match
        // case-insensitively and unknown names add nothing, so a list of only unknown names yields
        // 0.
        int transitionTypes = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;

        List<String> eventsList = place.getClientEventTypes();
        if (eventsList != null && !eventsList.isEmpty()) {
            // For example, ["Enter", "DWELL"] gives 1 | 4 = 5, and ["exit"] alone gives 2.
            transitionTypes = 0;
            for (String eventType : eventsList) {
                switch (eventType.toLowerCase(Locale.US)) {
                    case "dwell":
                        transitionTypes |= Geofence.GEOFENCE_TRANSITION_DWELL;
                        break;
                    case "enter":
                        transitionTypes |= Geofence.GEOFENCE_TRANSITION_ENTER;
                        break;
                    case "exit":
                        transitionTypes |= Geofence.GEOFENCE_TRANSITION_EXIT;
                        break;
                }
            }
        }

        Log.i("GeofenceJob", transitionTypes + "");

        return transitionTypes;
    }

    /**
     * Returns metres. With places, it adds the farthest place's distance in miles to its geofence
     * radius converted from metres (1609 m per mile), then converts back. For example, 2.0 mi and
     * 50 m give 2.031 mi, about 3268 m. With no places it uses baseRadius as metres.
     */
    private float computeThresholdRadius(List<StellarPlaces.Model.Place> list, float baseRadius) {
        float actualRadius = 0;

        if (list.size() > 0) {
            StellarPlaces.Model.Place place = list.get(list.size() - 1);
            float distance = (float) place.getDistance();
            float geofenceRadius = getGeofenceRadius(place);
            actualRadius = distance + (geofenceRadius / 1609);

            radiusMiles = actualRadius;
            actualRadius *= 1609;
        } else {
            radiusMiles = baseRadius / 1609;
            actualRadius = baseRadius;
        }

        return actualRadius;
    }

    /**
     * Orders places by ascending distance, and equal distances compare as 0.
     */
    private class DistanceComparator implements Comparator<StellarPlaces.Model.Place> {

        @Override
        public int compare(StellarPlaces.Model.Place place, StellarPlaces.Model.Place t1) {
            if (place.getDistance() < t1.getDistance()) {
                return -1;
            } else if (place.getDistance() > t1.getDistance()) {
                return 1;
            }
            return 0;
        }
    }
}
