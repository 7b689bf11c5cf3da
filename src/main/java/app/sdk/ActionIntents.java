package app.sdk;

import android.content.Context;

/**
 * Intent actions and extras of the screens that are opened by action rather than by class. Every
 * action is "&lt;packageName&gt;.&lt;SUFFIX&gt;" and is declared once in the manifest.
 */
public final class ActionIntents {

    public static final String EXTRA_OFFER_ID = "OFFER_ID";
    public static final String KEY_OFFER_ID = EXTRA_OFFER_ID;
    public static final String OFFER_ID = EXTRA_OFFER_ID;
    public static final String EXTRA_VOUCHER_ID = "VOUCHER_ID";
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String PARENT_ID = "PARENT_ID";

    public static final Action CONTENT_PAGE = new Action("CONTENT_PAGE");
    public static final Action STATIC_FILE = new Action("STATIC_FILE");
    public static final Action PLACE_DETAIL = new Action("PLACE_DETAIL");
    public static final Action PLACE_DETAILS = PLACE_DETAIL;
    public static final Action placeDetail = PLACE_DETAIL;
    public static final Action placeDetails = PLACE_DETAIL;
    public static final Action StoreDetail = PLACE_DETAIL;

    private ActionIntents() {
    }

    static String build(Context context, String suffix) {
        return String.format("%s.%s", context.getApplicationContext().getPackageName(), suffix);
    }

    public static String contentPage(Context context) {
        return CONTENT_PAGE.getAction(context);
    }

    public static String getPlaceAction(Context context) {
        return PLACE_DETAIL.getAction(context);
    }

    public static String getPreferenceListAction(Context context) {
        return PreferenceIntents.getEditAction(context);
    }

    /** One action, built for the running package. */
    public static final class Action {
        private final String suffix;

        Action(String suffix) {
            this.suffix = suffix;
        }

        public String getAction(Context context) {
            return build(context, suffix);
        }
    }

    /** How the profile screen opens. */
    public enum ProfileViewMode {
        VIEW, EDIT, VIEW_EDIT
    }

    public static final class ReferralIntents {
        public static String getViewAction(Context context) {
            return build(context, "REFERRALS");
        }

        public static String action(Context context) {
            return getViewAction(context);
        }
    }

    public static final class CodeIntents {
        public static String getViewAction(Context context) {
            return build(context, "CODE");
        }
    }

    public static final class ProductIntents {
        public static String getViewAction(Context context) {
            return build(context, "PRODUCT_DETAIL");
        }
    }

    public static final class ChallengeIntents {
        public static String getAction(Context context) {
            return build(context, "CHALLENGE_DETAIL");
        }

        public static String getChallengeAction(Context context) {
            return getAction(context);
        }

        public static String challengeDetailAction(Context context) {
            return getAction(context);
        }

        public static String getDetailAction(Context context) {
            return getAction(context);
        }

        public static String getViewAction(Context context) {
            return build(context, "CHALLENGE_RESPONSE");
        }

        public static String challengeResponsesAction(Context context) {
            return getViewAction(context);
        }
    }

    public static final class OfferIntents {
        public static String getAction(Context context) {
            return build(context, "OFFER_DETAIL");
        }

        public static String getOfferAction(Context context) {
            return getAction(context);
        }

        public static String getDetailAction(Context context) {
            return getAction(context);
        }

        public static String getViewAction(Context context) {
            return build(context, "OFFER_RESPONSE");
        }

        public static String getResponseAction(Context context) {
            return getViewAction(context);
        }

        public static String getListAction(Context context) {
            return build(context, "OFFER_LIST");
        }

        public static String getOffersListAction(Context context) {
            return getListAction(context);
        }
    }

    public static final class RedemptionIntents {
        public static String getAction(Context context) {
            return build(context, "REWARD_DETAIL");
        }

        public static String getViewAction(Context context) {
            return build(context, "REDEMPTION_DETAIL");
        }

        public static String getDetailAction(Context context) {
            return getViewAction(context);
        }
    }

    public static final class NewsfeedIntents {
        public static String getViewAction(Context context) {
            return build(context, "NEWSFEED_POST");
        }

        public static String getAction(Context context) {
            return getViewAction(context);
        }
    }

    public static final class ProfileIntents {
        public static String getViewAction(Context context) {
            return build(context, "PROFILE");
        }

        public static String action(Context context) {
            return getViewAction(context);
        }
    }

    public static final class PreferenceIntents {
        public static String getViewAction(Context context) {
            return build(context, "PREFERENCES");
        }

        public static String action(Context context) {
            return getViewAction(context);
        }

        public static String getEditAction(Context context) {
            return build(context, "PREFERENCE_EDIT");
        }
    }

    public static final class EventIntents {
        public static String getAction(Context context) {
            return build(context, "EVENT_DETAIL");
        }

        public static String getDetailAction(Context context) {
            return getAction(context);
        }
    }

    public static final class PersonIntents {
        public static String getAction(Context context) {
            return build(context, "PERSON_DETAIL");
        }
    }

    public static final class WebViewIntents {
        public static String getAction(Context context) {
            return build(context, "WEB_VIEW");
        }
    }

    public static final class GeofenceActions {
        public static String getGeofenceAction(Context context) {
            return build(context, "GEOFENCE_TRANSITION");
        }

        public static String getThresholdAction(Context context) {
            return build(context, "THRESHOLD_TRANSITION");
        }
    }

    public static final class ServiceIntents {
        public static String getGeofenceServiceAction(Context context) {
            return build(context, "GEOFENCE_SERVICE");
        }
    }

    public static final class IntentFactory {
        public static String getAboutAppAction(Context context) {
            return build(context, "ABOUT_APP");
        }
    }

    public static final class ResetPasswordIntents {
        public static String getResetPasswordAction(Context context) {
            return build(context, "RESET_PASSWORD");
        }

        public static String getAction(Context context) {
            return getResetPasswordAction(context);
        }
    }
}
