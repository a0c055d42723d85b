/*
 * Forwards each fix from the location provider to MainActivity: it sets the activity's
 * locationReceived flag, then hands the Location to showLocation, in that order, on every call.
 */
package com.galravex.thebestcompass;

import android.location.Location;
import android.location.LocationListener;

/**
 * Receives the provider's fixes while the activity is resumed: each one marks that a fix came in,
 * so the timeout reports no fault, and is shown as the position and altitude.
 */
class LocationUpdateListener implements LocationListener {

	final MainActivity activity;

	LocationUpdateListener(MainActivity _activity) {
		activity = _activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.locationReceived = true;
		activity.showLocation(location);
	}
}
