package com.prinevel.profile.ui.views;

import it.thun.app.THUN.R;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.prinevel.profile.core.StellarNewProfile;


import org.apache.commons.lang3.reflect.FieldUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProfileFieldViewHelper {

    private static final String TAG = "ProfileFieldViewHelper";

    /**
     * Find ProfileFieldView object which are passed as resource id to this method.
     * @param activity current activity
     * @param viewIds resource ids of the views to find
     * @return list of matching ProfileFieldView object found
     */
    public static List<ProfileFieldView> findProfileFieldViews(Activity activity, int ... viewIds) {
        List<ProfileFieldView> profileFieldViews = new ArrayList<>(viewIds.length);
        for (int i = 0; i < viewIds.length; i++) {
            ProfileFieldView profileFieldView = null;
            try {
                // Ids that are not found are skipped, and so are lookups that throw. The generic
                // findViewById casts on assignment, so a view that does not implement
                // ProfileFieldView throws there and is dropped. The result can be shorter than
                // viewIds, and its indexes need not line up with them.
                profileFieldView = activity.findViewById(viewIds[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (profileFieldView != null) {
                profileFieldViews.add(profileFieldView);
            }
        }
        return profileFieldViews;
    }

    /**
     * Find ProfileFieldViews object which are passed as resource id to this method.
     * @param parent current fragment view object
     * @param idRes resource ids of the views to find
     * @return list of matching ProfileFieldView object found
     */
    public static List<ProfileFieldView> findProfileFieldViews(View parent, int ... idRes) {
        List<ProfileFieldView> profileViewList = new ArrayList<>(idRes.length);
        for (int i = 0; i < idRes.length; i++) {
            ProfileFieldView v = null;
            try {
                // The explicit cast throws ClassCastException for views that do not implement the
                // interface. Those views are skipped, like missing ids.
                v = (ProfileFieldView) parent.findViewById(idRes[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (v != null) {
                profileViewList.add(v);
            }
        }

        return profileViewList;
    }

    /*
     * Collects the changed mailing state and country values,
     * keyed by their field names.
     */
    public static Map<String, String> getMailingStateCountryChanges(Context context, MailingStateCountryView mailingStateCountry) {
        // Only changed values are added, keyed by field names from string resources. An empty map
        // means nothing changed.
        Map<String, String> profileDataMap = new HashMap<>();

        String mailingState = context.getResources().getString(R.string.field_mailing_state);
        String mailingCountry = context.getResources().getString(R.string.field_mailing_country);
        String countryData = mailingStateCountry.getCountryDataChanges();
        String stateData = mailingStateCountry.getStateDataChanges();

        if (countryData != null) {
            profileDataMap.put(mailingCountry, countryData);
        }

        if (stateData != null) {
            profileDataMap.put(mailingState, stateData);
        }

        return profileDataMap;
    }


    /**
     * Gets profile data from List of ProfileFieldView
     * This can be used to get profile data from signup screen
     * or edit profile screen.
     * @param pdvList list of views which implements the ProfileFieldView
     * @return returns changes in data inserted in ProfileFieldView
     */
    public static Map<String, String> getProfileFieldViewChanges(List<ProfileFieldView> pdvList) {
        // Views whose getDataChanges returns null are left out. If two views share a field name,
        // the later one wins.
        Map<String, String> profileDataMap = new HashMap<>();

        for (int i = 0; i < pdvList.size(); i++) {
            String data = pdvList.get(i).getDataChanges();

            if (data != null) {
                profileDataMap.put(pdvList.get(i).getFieldName(), data);
            }
        }

        return profileDataMap;
    }

    public static void populateMailingStateCountryView(Context context, StellarNewProfile.Model.Profile profileInfo, List<StellarNewProfile.Model.Datum> domainsList, MailingStateCountryView mailingStateCountryView) {
        boolean stateDomainFound = false;
        boolean countryDomainFound = false;
        String mailingStateFieldName = context.getResources().getString(R.string.field_mailing_state);
        String mailingCountryFieldName = context.getResources().getString(R.string.field_mailing_country);

        // The loop stops once both domains have been seen. If either domain is missing from the
        // list, that half of the view is never initialized.
        List<StellarNewProfile.Model.Datum> domainsListCopy = new ArrayList<>(domainsList);

        for (StellarNewProfile.Model.Datum datum : domainsListCopy) {
            if (datum.getName().equals(mailingStateFieldName)) {
                mailingStateCountryView.initializeMailingState(profileInfo.getMailingState(), datum);
                stateDomainFound = true;
            }

            if (datum.getName().equals(mailingCountryFieldName)) {
                mailingStateCountryView.initializeMailingCountry(profileInfo.getMailingCountry(), datum);
                countryDomainFound = true;
            }

            if (countryDomainFound && stateDomainFound) {
                break;
            }
        }
    }

    /**
     * Initializes each view with the profile value whose serialized name matches
     * its field name. Matched views and domains are removed from the working copies
     * once they are used.
     * @param profileInfo profile holding the values
     * @param domainsList domains of the profile fields
     * @param profileViews views to initialize
     */
    public static void populateProfileFieldViews(StellarNewProfile.Model.Profile profileInfo, List<StellarNewProfile.Model.Datum> domainsList, List<ProfileFieldView> profileViews) {
        /*
         * We are creating a copy of profile views list, as once the view is found and properly set, then
         * we do not want to search for further references of views again.
         */
        List<ProfileFieldView> profileViewsCopy = new ArrayList<>(profileViews);

        /*
         * We are creating a copy of domain, as once the domain has its view set, then we
         * do not want to search for references of domain in the list
         */
        List<StellarNewProfile.Model.Datum> domainsListCopy = new ArrayList<>(domainsList);

        // getAllFields includes inherited fields. A field is only used when its serialized name
        // matches both a domain name and a view's field name.
        Field[] fields = FieldUtils.getAllFields(profileInfo.getClass());
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            SerializedName serializedName = field.getAnnotation(SerializedName.class);
            if (serializedName == null) {
                /*
                 * In case the SerializedName is not found, the field
                 * is not shown on screen and hence should be neglected.
                 */
                continue;
            }
            else {
                String serializedVal = serializedName.value();
                for (StellarNewProfile.Model.Datum domainItem : domainsListCopy) {
                    if (domainItem.getName().equals(serializedVal)) {
                        for (ProfileFieldView profileView: profileViewsCopy) {
                            if (profileView.getFieldName().equals(serializedVal)) {
                                Object object = null;
                                try {
                                    object = FieldUtils.readField(profileInfo, field.getName(), true);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "Unable to read the value of field '" + serializedVal + "'!");
                                    // If the read fails, the view still gets initialized, with an
                                    // empty value.
                                    object = "";
                                }
                                profileView.initialize(object == null ? "" : String.valueOf(object), domainItem);
                                profileView.setMaxLength(domainItem);
                                // The view is removed while its list is being iterated. This is
                                // safe only because of the break right after it, which avoids a
                                // ConcurrentModificationException on the next step.
                                profileViewsCopy.remove(profileView);
                                break;
                            }

                        }
                        // The domain is consumed even when no view matched it, so each domain is
                        // used at most once. The break keeps this removal safe during iteration.
                        domainsListCopy.remove(domainItem);
                        break;
                    }
                }
            }
        }

        /*
         * Once the profile info loop is completed, we navigate the rest of profile views
         * and initialize them with no values and domain.
         */
        for (int i = 0; i < profileViewsCopy.size(); i++) {
            // Views left over get null data and a null domain, so every implementation must accept
            // nulls in initialize.
            profileViewsCopy.get(i).initialize(null, null);
        }
    }
    /**
     * Same as the single-argument overload. When forceUpperCaseState is set, the mailing state is
     * also upper-cased.
     */
    public static Map<String, String> getProfileFieldViewChanges(Context context,
                                                                 List<ProfileFieldView> pdvList,
                                                                 boolean forceUpperCaseState) {
        Map<String, String> profileDataMap = new HashMap<>();

        for (int i = 0; i < pdvList.size(); i++) {
            String data = pdvList.get(i).getDataChanges();

            if (data != null) {
                String fieldName = pdvList.get(i).getFieldName();
                if (fieldName.equals(context.getResources().getString(R.string.field_mailing_state)) && forceUpperCaseState) {
                    // Locale.US keeps the case mapping the same on every device, whereas a Turkish
                    // default locale maps "i" to a dotted capital.
                    data = data.toUpperCase(Locale.US);
                }

                profileDataMap.put(fieldName, data);
            }
        }

        return profileDataMap;
    }

}
