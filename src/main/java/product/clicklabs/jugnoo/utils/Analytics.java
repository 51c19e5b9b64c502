package product.clicklabs.jugnoo.utils;

import android.os.Bundle;

import com.sabkuchfresh.analytics.GAUtils;

/**
 * The app's events for the analytics service (through GAUtils): a named event with its values,
 * and the driver a ride is followed with.
 */
public class Analytics {

	public void logEvent(String name, Bundle bundle) {
		StringBuilder values = new StringBuilder();
		for (String key : bundle.keySet()) {
			values.append(key).append('=').append(bundle.get(key)).append(';');
		}
		GAUtils.trackEvent("App", name, values.toString());
	}

	public void trackDriver(String driverId) {
		GAUtils.trackEvent("Ride", "Track driver", driverId);
	}
}
