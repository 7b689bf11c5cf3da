/*
 * Turns geofence transition events into local notifications. For each triggering fence it fetches
 * the place by its id, then that place's client events for the transition, and when any exist it
 * posts a notification. Tapping it opens one offer, challenge or reward, or a list when several
 * events came back. Each fence's fetches form one chain counted in pendingLookups: fetchPlace adds
 * one, every end of a chain calls finishLookup, and the service stops itself when the count
 * reaches zero.
 */
package com.prinevel.locations.ui.geofences;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.offers.core.StellarOffers;

import app.sdk.ActionIntents;
import app.util.TextFormatter;
import it.thun.app.THUN.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// receiver for geofence transition events
public class GeofenceTransitionsService extends Service {

  /**
   * Shared across start commands, so events that arrive while earlier chains run keep the service
   * alive until all of them end.
   */
  private final AtomicInteger pendingLookups = new AtomicInteger();

  public GeofenceTransitionsService() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    // TODO: Return the communication channel to the service.
    throw new UnsupportedOperationException("Not yet implemented");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

    if (geofencingEvent.hasError()) {
      Log.i("geofencing", "Error: " + geofencingEvent.getErrorCode());
      // An error event stops the service only when no earlier chains are still running.
      if (pendingLookups.get() == 0) {
        stopSelf();
      }
      return super.onStartCommand(intent, flags, startId);
    }

    int geofenceTransition = geofencingEvent.getGeofenceTransition();

    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
      geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT ||
      geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {

      // Each fence starts its own chain of network calls; the service stops once the last pending
      // chain finishes.
      for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
        switch (geofenceTransition) {
          case Geofence.GEOFENCE_TRANSITION_ENTER:
            fetchPlace(geofence.getRequestId(), "enter");
            break;
          case Geofence.GEOFENCE_TRANSITION_EXIT:
            fetchPlace(geofence.getRequestId(), "exit");
            break;
          case Geofence.GEOFENCE_TRANSITION_DWELL:
            fetchPlace(geofence.getRequestId(), "dwell");
            break;
        }
      }
    }

    return START_REDELIVER_INTENT;
  }

  /**
   * Each offer is serialized with Gson and parsed again into a JSONObject. A JSONException ends
   * the loop, so the string holds only the offers added before the failure; an empty list gives
   * [].
   */
  private String toOffersJson(List<StellarPlaces.Model.ClientEvent> clientEvents) {
    JSONArray offers = new JSONArray();
    try {
      for (StellarPlaces.Model.ClientEvent clientEvent : clientEvents) {
        offers.put(new JSONObject(new Gson().toJson(clientEvent.getOffer())));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return offers.toString();
  }

  /**
   * GeofenceService builds its place pending intent with this action, which routes those fence
   * events to this service.
   */
  public static String getGeofenceAction(Context context) {
    return ActionIntents.GeofenceActions.getGeofenceAction(context);
  }

  private void fetchPlaceEvents(final int placeId, final StellarPlaces.Model.Place place, final String transition) {
    Log.i("client_event", "getting events for: " + place.getName());
    StellarPlaces.getPlaceEvents(place.getId(), transition, new StellarPlaces.PlaceEventsReceivedListener() {
      @Override
      public void success(StellarPlaces.Model.ClientEvents response) {
        // No notification is posted when there are no events, but the lookup finishes either way.
        if (response.getObjects() != null && response.getObjects().size() > 0) {
          String message = "";
          switch (transition) {
            case "enter":
              message = String.format(getString(R.string.entered_region), place.getLabel() + "");
              break;
            case "exit":
              message = String.format(getString(R.string.exited_region), place.getLabel() + "");
              break;
            case "dwell":
              message = String.format(getString(R.string.dwelled_region), place.getLabel() + "");
              break;
          }
          // placeId, the parsed request id, becomes the notification id and the pending intent's
          // request code.
          showNotification(placeId, message, response);
        }
        finishLookup();
      }

      @Override
      public void failure(String error) {
        finishLookup();
      }
    });
  }

  private int getNotificationIcon() {
    // API 21 and above get the white small icon.
    boolean whiteIcon = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    return whiteIcon ? R.drawable.small_notif_icon_white : R.drawable.small_notif_icon;
  }

  private void fetchPlace(final String placeId, final String transition) {
    // Incremented before the asynchronous call, so the count already covers this chain when any
    // callback decrements it. The request id is the place id set by GeofenceService, parsed back
    // to an int.
    pendingLookups.incrementAndGet();
    StellarPlaces.getPlace(Integer.valueOf(placeId), new StellarPlaces.PlaceReceivedListener() {
      @Override
      public void success(StellarPlaces.Model.Place place) {
        fetchPlaceEvents(Integer.valueOf(placeId), place, transition);
      }

      @Override
      public void failure(String error) {
        finishLookup();
      }
    });
  }

  private void finishLookup() {
    if (pendingLookups.decrementAndGet() <= 0) {
      stopSelf();
    }
  }

  private Intent buildOfferIntent(StellarOffers.Model.Offer currentOffer) {
    Intent intent = new Intent();
    try {

      int offerId = currentOffer.getId();
      String internalUrl = currentOffer.getInternalUrl();

      if (!TextFormatter.isEmpty(internalUrl)) {

        Uri data = Uri.parse(internalUrl);
        String scheme = data.getScheme();
        int id = Integer.parseInt(data.getHost());

        if (scheme.equals("challenge")) {
          intent.setAction(ActionIntents.ChallengeIntents.getAction(this));
          intent.putExtra("CHALLENGE_ID", id);
        } else if (scheme.equals("reward")) {
          intent.putExtra("REWARD_ID", id);
          intent.setAction(ActionIntents.RedemptionIntents.getAction(this));
        } else if (scheme.equals("offer")) {
          intent.setAction(ActionIntents.OfferIntents.getOfferAction(this));
          intent.putExtra(ActionIntents.OFFER_ID, id);
        }
      } else {
        intent.setAction(ActionIntents.OfferIntents.getOfferAction(this));
        intent.putExtra(ActionIntents.OFFER_ID, offerId);
      }
    } catch (ClassCastException | NumberFormatException | NullPointerException e) {
      e.printStackTrace();
    }
    return intent;
  }

  private void showNotification(final int geofenceId, String message, StellarPlaces.Model.ClientEvents response) {
    List<StellarPlaces.Model.ClientEvent> clientEvents = response.getObjects();
    String submessage = "";
    Intent intent = new Intent();
    // Callers pass at least one event. More than one opens the list with every offer as JSON;
    // exactly one opens that offer's target.
    if (clientEvents.size() > 1) {
      intent.setAction(ActionIntents.OfferIntents.getOffersListAction(this));
      intent.putExtra("offers_list", toOffersJson(clientEvents));
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      submessage = String.format(getString(R.string.client_events_offers_found), clientEvents.size());
    } else {
      StellarPlaces.Model.ClientEvent event = clientEvents.get(0);
      StellarOffers.Model.Offer currentOffer = event.getOffer();
      intent = buildOfferIntent(currentOffer);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      submessage = getString(R.string.client_events_offer_found);
    }

    Context context = getApplicationContext();

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    stackBuilder.addNextIntent(intent);

    // The place id serves as the request code here and as the notification id below, so a new
    // notification for the same place replaces the old one, and FLAG_UPDATE_CURRENT puts in the
    // new intent's extras.
    PendingIntent resultPendingIntent =
      stackBuilder.getPendingIntent(geofenceId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.stellar_geofence_notifications_channel_id));
    mBuilder.setContentTitle(message);
    mBuilder.setContentText(submessage);
    mBuilder.setSmallIcon(getNotificationIcon());
    mBuilder.setContentIntent(resultPendingIntent);
    mBuilder.setColor(ContextCompat.getColor(getApplicationContext(),
      R.color.colorPrimary));
    mBuilder.setAutoCancel(true);

    NotificationManager mNotificationManager =
      (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    // Channels exist only from API 26; creating the same channel id again leaves an existing
    // channel's importance unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      mNotificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.stellar_geofence_notifications_channel_id),
        getString(R.string.stellar_geofence_notifications_channel_name), NotificationManager.IMPORTANCE_LOW));
    }

    // Builds the notification and issues it.
    mNotificationManager.notify(geofenceId, mBuilder.build());
  }

}
