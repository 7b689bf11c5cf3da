/*
 * Helpers for places: the straight-line distance in metres between a place and a point, using
 * Android's Location.distanceTo, and the lookup of the category that marks a place's type.
 */
package com.prinevel.thun.stores;

import android.location.Location;

import com.prinevel.locations.core.StellarPlaces;

public class PlaceUtils {

    /**
     * Wraps the bare coordinates in a Location with no provider and passes it on, so both entry
     * points measure distance the same way.
     */
    public static float distanceFromCoordinates(StellarPlaces.Model.Place item, double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return PlaceUtils.distanceToLocation(item, location);
    }

    public static float distanceToLocation(StellarPlaces.Model.Place place, Location location) {
        Location placeLocation = new Location(place.getName());
        placeLocation.setLatitude(place.getLatitude());
        placeLocation.setLongitude(place.getLongitude());
        return placeLocation.distanceTo(location);
    }

    /**
     * Returns the first category, in list order, whose name starts with "type". Returns null when
     * no category matches or the place has no categories.
     */
    public static StellarPlaces.Model.Category getTypeCategory(StellarPlaces.Model.Place place) {
        StellarPlaces.Model.Category category = null;
        if (place.getCategories() != null && place.getCategories().size() != 0) {
            for (StellarPlaces.Model.Category item : place.getCategories()) {
                if (item.getName().startsWith("type")) {
                    category = item;
                    break;
                }
            }
        }
        return category;
    }

}
