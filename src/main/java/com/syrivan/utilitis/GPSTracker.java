/*
 * Tracks the device location from the GPS and network providers. The constructor calls getLocation
 * at once, which registers this object for updates from each enabled provider and seeds location
 * from that provider's last known fix. After that, onLocationChanged replaces location, and the
 * latitude and longitude getters refresh their cached values from it. stopUsingGPS must be called
 * to end the updates that getLocation registered.
 */
package com.syrivan.utilitis;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class GPSTracker extends Service implements LocationListener{
	private final Context context;

	public boolean isGpsEnabled = false;

	boolean isNetworkEnabled = false;

	boolean isLocationAvailable = false;

	Location location;
	double latitude;
	double longitude;

	protected LocationManager locationManager;

	public GPSTracker(Context context) {
		this.context = context;
		getLocation();
	}

	@SuppressLint("MissingPermission")
	public final Location getLocation() {
		try {
			// LOCATION_SERVICE is the constant inherited from Context through Service.
			locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
			isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			new StringBuilder("isGPSEnabled = ").append(isGpsEnabled);
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			new StringBuilder("isNetworkEnabled = ").append(isNetworkEnabled);
			if (isGpsEnabled || isNetworkEnabled) {
				this.isLocationAvailable = true;

				if (isNetworkEnabled) {
					location = null;
					// Asks for updates at most every 1 ms and only after a move of at least 10 m.
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							1,
							10, this);
					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}

				if (isGpsEnabled) {
					// Network runs first and GPS second, so when both are enabled a GPS last-known
					// fix overrides the network one. If GPS has no last-known fix, location ends
					// up null, while latitude and longitude keep the network values.
					location = null;
					if (location == null) {
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								1,
								10, this);
						if (locationManager != null) {
							location = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a SecurityException when location permission is missing, is
			// printed. The method then returns whatever location holds at that point.
			e.printStackTrace();
		}
		return location;
	}

	/**
	 * Function to get latitude
	 * */
	public final double getLatitude(){
		// With no fix yet, the cached value is returned; it is 0.0 until a fix has been seen.
		if(location != null){
			latitude =(double) location.getLatitude();

		}

		return latitude;
	}

	/**
	 * Function to get longitude
	 * */
	public final double getLongitude(){
		if(location != null){
			longitude = (double) location.getLongitude();

		}

		return longitude;
	}

	/**
	 * Removes the location updates that getLocation asked for. Its owner calls it when destroyed.
	 */
	public final void stopUsingGPS() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		// Fixes from either provider land here, so the most recent one wins whichever provider
		// sent it.
		this.location = loc;
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes this service unbindable.
		return null;
	}
}
