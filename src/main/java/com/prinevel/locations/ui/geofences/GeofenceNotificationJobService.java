/*
 * Runs after a place geofence fires: it reads the place id and transition name from the job
 * extras, fetches the place and then that place's client events for the transition. If there are
 * events, it answers each event's offer and posts one notification. The notification opens a list
 * of offers when there are several, or a detail screen built from the single offer's internal URL.
 * The place id is the notification id, so a newer notification for the same place replaces the
 * older one. The job ends once the events reply, success or failure, has been handled.
 */
package com.prinevel.locations.ui.geofences;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import app.sdk.ActionIntents;
import app.sdk.ActionIntents.ChallengeIntents;
import app.sdk.ActionIntents.EventIntents;
import app.sdk.ActionIntents.OfferIntents;
import app.sdk.ActionIntents.RedemptionIntents;
import it.thun.app.THUN.R;
import app.util.TextFormatter;

import com.google.gson.Gson;
import com.prinevel.corekit.models.responses.StellarSuccessResponse;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.offers.core.StellarOffers;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(21)
public class GeofenceNotificationJobService extends JobService {
    private JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The request id must be a decimal integer string, because fetchPlace parses it with
        // Integer.valueOf.
        String placeId = jobParameters.getExtras().getString("geofence_request_id");
        String geofenceAction = jobParameters.getExtras().getString("geofence_action");
        this.jobParameters = jobParameters;
        fetchPlace(placeId, geofenceAction);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    private void fetchPlace(String placeId, String action) {
        StellarPlaces.getPlace(Integer.valueOf(placeId), new StellarPlaces.PlaceReceivedListener() {
            @Override
            public void success(StellarPlaces.Model.Place place) {
                // The parsed place id becomes the notification id and the PendingIntent request
                // code.
                fetchClientEvents(Integer.valueOf(placeId), place, action);
            }

            @Override
            public void failure(String error) {
                finishJob();
            }
        });
    }

    private void fetchClientEvents(final int notifId, final StellarPlaces.Model.Place place, final String action) {
        Log.i("client_event", "getting events for: " + place.getName());
        StellarPlaces.getPlaceEvents(place.getId(), action, new StellarPlaces.PlaceEventsReceivedListener() {
            @Override
            public void success(StellarPlaces.Model.ClientEvents list) {
                // An empty or missing event list posts nothing, but the job still finishes below.
                if (list.getObjects() != null && list.getObjects().size() > 0) {
                    String description = "";
                    // A transition name other than these three leaves the description empty.
                    switch (action) {
                        case "dwell":
                            description = String.format(getString(R.string.dwelled_region), "" + place.getLabel());
                            break;
                        case "enter":
                            description = String.format(getString(R.string.entered_region), "" + place.getLabel());
                            break;
                        case "exit":
                            description = String.format(getString(R.string.exited_region), "" + place.getLabel());
                            break;
                    }

                    showNotification(notifId, description, list);
                }

                // Runs right after showNotification, so the offer responses it started are not
                // awaited before the job ends.
                finishJob();
            }

            @Override
            public void failure(String error) {
                finishJob();
            }
        });
    }

    private void showNotification(int notifId, String description, StellarPlaces.Model.ClientEvents events) {
        List<StellarPlaces.Model.ClientEvent> list = events.getObjects();

        for (StellarPlaces.Model.ClientEvent event : list) {
            // Every offer is answered before the notification is built; each result is only
            // logged.
            respondToOffer(event.getOffer());
        }
        Intent intent = new Intent();
        String title;

        // Several events open the offers list, with their offers passed as JSON and the count in
        // the title. A single event opens a detail screen for its offer.
        if (list.size() > 1) {
            intent.setAction(OfferIntents.getListAction(this));
            intent.putExtra("offers_list", toOffersJson(list));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            title = String.format(getString(R.string.client_events_offers_found), list.size());
        } else {
            intent = buildOfferIntent(list.get(0).getOffer());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            title = getString(R.string.client_events_offer_found);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        // The notification id is the request code, so each place's notification keeps its own
        // extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notifId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(description);
        builder.setContentText(title);
        builder.setSmallIcon(getSmallIconResId());
        builder.setContentIntent(pendingIntent);
        builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = getString(R.string.stellar_geofence_notifications_channel_id);
        String channelName = getString(R.string.stellar_geofence_notifications_channel_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance. Creating a channel that already exists does not make a second one,
            // so running this on each notification is harmless.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }

        // Posting with an id already in use replaces that notification.
        notificationManager.notify(notifId, builder.build());
    }

    private void respondToOffer(StellarOffers.Model.Offer offer) {
        Log.i("GeofenceJob", "responding to offer");
        StellarOffers.respondToOffer(offer.getId(), new StellarOffers.OfferResponseSuccessListener() {
            @Override
            public void failure(String error) {
                Log.i("GeofenceJob", "offer response failed");
            }

            @Override
            public void success(StellarSuccessResponse response) {
                Log.i("GeofenceJob", "offer response success");
            }
        });
    }

    /**
     * Build intent from offer's internal url.
     */
    private Intent buildOfferIntent(StellarOffers.Model.Offer offer) {
        Intent intent = new Intent();

        try {
            int offerId = offer.getId();
            String internalUrl = offer.getInternalUrl();

            if (!TextFormatter.isEmpty(internalUrl)) {
                Uri uri = Uri.parse(internalUrl);
                String scheme = uri.getScheme();
                int id = Integer.parseInt(uri.getHost());
                if (scheme.equals("challenge")) {
                    intent.setAction(ChallengeIntents.getDetailAction(this));
                    intent.putExtra("CHALLENGE_ID", id);
                } else if (scheme.equals("reward")) {
                    intent.putExtra("REWARD_ID", id);
                    intent.setAction(RedemptionIntents.getDetailAction(this));
                } else if (scheme.equals("offer")) {
                    intent.setAction(OfferIntents.getDetailAction(this));
                    intent.putExtra(ActionIntents.EXTRA_OFFER_ID, id);
                } else if (scheme.equals("event")) {
                    intent.setAction(EventIntents.getDetailAction(this));
                    intent.putExtra("event_id", id);
                }
            } else {
                intent.setAction(OfferIntents.getDetailAction(this));
                intent.putExtra(ActionIntents.EXTRA_OFFER_ID, offerId);
            }
        } catch (ClassCastException | NumberFormatException | NullPointerException ex) {
            ex.printStackTrace();
        }

        return intent;
    }

    /**
     * Each offer is written to JSON by Gson and parsed back into a JSONObject. A JSONException
     * stops the loop and keeps the entries added before it.
     */
    private String toOffersJson(List<StellarPlaces.Model.ClientEvent> list) {
        JSONArray array = new JSONArray();

        try {
            for (StellarPlaces.Model.ClientEvent event : list) {
                array.put(new JSONObject(new Gson().toJson(event.getOffer())));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array.toString();
    }

    private int getSmallIconResId() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        boolean isLollipopAndLater = (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP);
        // API 21 and later get the white small icon, and older versions get the regular one.
        return isLollipopAndLater ? R.drawable.small_notif_icon_white : R.drawable.small_notif_icon;
    }

    private void finishJob() {
        // False means the job is not rescheduled.
        jobFinished(jobParameters, false);
    }
}
