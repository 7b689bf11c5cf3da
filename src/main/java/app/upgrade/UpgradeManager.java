/*
 * Shows upgrade prompts for the result of a StellarUpgradeCheck run and sends the user to a store
 * page. runUpgradeCheck hands the listener from getUpgradeListener to
 * StellarUpgradeCheck.upgradeCheck. The listener's failure callback shows an error alert with the
 * returned text, and its success callback shows a blocking or a dismissible dialog depending on
 * the action. Both callbacks use the activity that ActivityTracker currently reports and do
 * nothing when there is no tracker or no activity. Subclasses can override getUpgradeListener or
 * openStore to change this handling.
 */
package app.upgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.prinevel.upgradecheck.core.StellarUpgradeCheck;

import app.common.core.util.AlertUtils;
import app.sdk.ActivityTracker;
import it.thun.app.THUN.R;

public class UpgradeManager implements ActivityTracker.UpgradeListener {

    /**
     * Default listener for every instance; because it is an inner anonymous class, its openStore
     * calls go to this instance's openStore, including a subclass override.
     */
    protected StellarUpgradeCheck.UpgradeActionListener upgradeListener = new StellarUpgradeCheck.UpgradeActionListener() {
        @Override
        public void failure(String value) {
            ActivityTracker tracker = ActivityTracker.getInstance();
            if (tracker != null){
                final Activity activity = tracker.getCurrentActivity();
                if (activity == null) {
                    return;
                }
                // The OK handler is empty, so the button carries no action of its own beyond
                // closing the alert.
                AlertUtils.showAlert(activity,
                        activity.getString(R.string.error),
                        value,
                        activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
            }
        }

        @Override
        public void success(StellarUpgradeCheck.Action value, final StellarUpgradeCheck.Model.UpgradeAction model) {

            // downloadLink is final because the click listeners below capture it; a null or empty
            // link makes openStore fall back to the Play Store resource URIs.
            final String title = model.getTitle();
            String message = model.getMessage();
            final String downloadLink = model.getDownloadLinkAndroid();

            ActivityTracker tracker = ActivityTracker.getInstance();
            if (tracker != null){
                final Activity activity = tracker.getCurrentActivity();
                if (activity != null){

                    // A missing message falls back to the generic new-version string, while an
                    // empty title is replaced separately for each action below.
                    if (TextUtils.isEmpty(message)){
                        message = activity.getString(R.string.upgrade_new_version);
                    }

                    // Only REQUIRED_UPGRADE and SUGGESTED_UPGRADE produce a dialog; any other
                    // action is ignored.
                    if (value.equals(StellarUpgradeCheck.Action.REQUIRED_UPGRADE)){

                        // The required-upgrade dialog offers only the upgrade button, so the store
                        // is the user's only action.
                        AlertUtils.showCancelableAlert(activity,
                                TextUtils.isEmpty(title) ? activity.getString(R.string.upgrade_required) : title,
                                message,
                                activity.getString(R.string.upgrade_now),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        openStore(downloadLink, activity);
                                    }
                                }, false);

                    } else if (value.equals(StellarUpgradeCheck.Action.SUGGESTED_UPGRADE)){

                        // The suggested upgrade offers Upgrade now and Cancel; Cancel gets a null
                        // listener, so it takes no action of its own.
                        AlertUtils.showConfirm(activity,
                                TextUtils.isEmpty(title) ? activity.getString(R.string.suggested_upgrade) : title,
                                message,
                                activity.getString(R.string.upgrade_now),
                                activity.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        openStore(downloadLink, activity);
                                    }
                                },
                                null);
                    }
                }
            }
        }
    };

    @Override
    public void runUpgradeCheck() {
        // Going through getUpgradeListener instead of the field lets a subclass supply a different
        // listener.
        StellarUpgradeCheck.upgradeCheck(this.getUpgradeListener());
    }

    protected StellarUpgradeCheck.UpgradeActionListener getUpgradeListener() {
        return upgradeListener;
    }

    /**
     * A non-empty link is opened as given. Otherwise the direct Play Store URI resource is tried
     * first, and if no activity can handle it, the web URL resource is opened instead.
     */
    protected void openStore(String downloadLink, Activity activity){
        if (!TextUtils.isEmpty(downloadLink)){
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
            activity.startActivity(storeIntent);
        } else {
            try {
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.playstore_uri_direct_link)));
                activity.startActivity(storeIntent);
            } catch (ActivityNotFoundException e) {
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.playstore_url_link)));
                activity.startActivity(storeIntent);
            }
        }
    }
}
