// Stand-in for Play services location (com.google.android.gms:play-services-location), whose host app
// (Google Play services) isn't here.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
