package app.ui;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
	private LocationManager locationManager;
	
	LocationUpdateListener(LocationManager paramLocationManager) {
		this.locationManager = paramLocationManager;
	}
	
	@Override
	public final void onLocationChanged(Location paramLocation) {
		ApiClient.lastLocation = paramLocation;
		ApiClient.lastLocationTime = System.currentTimeMillis();
		this.locationManager.removeUpdates(this);
	}

	@Override
	public final void onProviderDisabled(String paramString) {
	}

	@Override
	public final void onProviderEnabled(String paramString) {
	}

	@Override
	public final void onStatusChanged(String paramString,
			int paramInt, Bundle paramBundle) {
	}
}
