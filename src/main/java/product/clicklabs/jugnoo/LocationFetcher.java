package product.clicklabs.jugnoo;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.permission.PermissionCommon;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Follows the device's position through the location providers that are on, and saves each fix,
 * so the last known point is there on the next start too (getSavedLatitude/Longitude); the home
 * screen reads each fix as its lastKnownLocation.
 */
public class LocationFetcher implements LocationListener {

	private static final String SAVED_LATITUDE = "location_fetcher_latitude";
	private static final String SAVED_LONGITUDE = "location_fetcher_longitude";

	private Context context;

	/**
	 * Asks every enabled provider for fixes at this interval (ms). Without the location permission
	 * nothing can be asked; the saved point stays.
	 */
	public void connect(Context context, long interval) {
		this.context = context.getApplicationContext();
		if (!PermissionCommon.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, context)) {
			return;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null) {
				onLocationChanged(last);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		HomeActivity.lastKnownLocation = location;
		Prefs.with(context).save(SAVED_LATITUDE, String.valueOf(location.getLatitude()));
		Prefs.with(context).save(SAVED_LONGITUDE, String.valueOf(location.getLongitude()));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public static double getSavedLatitude(Context context) {
		return Double.parseDouble(Prefs.with(context).getString(SAVED_LATITUDE, "0"));
	}

	public static double getSavedLongitude(Context context) {
		return Double.parseDouble(Prefs.with(context).getString(SAVED_LONGITUDE, "0"));
	}
}
