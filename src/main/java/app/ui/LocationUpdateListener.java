/*
 * Records one location fix into ApiClient's shared lastLocation and lastLocationTime, then stops
 * listening.
 */
package app.ui;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
	private LocationManager locationManager;
	
	LocationUpdateListener(LocationManager locationManager) {
		this.locationManager = locationManager;
	}
	
	@Override
	public final void onLocationChanged(Location location) {
		ApiClient.lastLocation = location;
		ApiClient.lastLocationTime = System.currentTimeMillis();
		// Unregistering here makes the listener one-shot, so later fixes do not overwrite the
		// stored one unless updates are requested again.
		this.locationManager.removeUpdates(this);
	}

	/**
	 * Provider and status changes are ignored.
	 */
	@Override
	public final void onProviderDisabled(String provider) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider,
			int status, Bundle extras) {
	}
}
