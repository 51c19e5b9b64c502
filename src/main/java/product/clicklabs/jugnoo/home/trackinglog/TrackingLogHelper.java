package product.clicklabs.jugnoo.home.trackinglog;

import android.app.Activity;

import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The log of a ride's course on the home screen: each state the screen moves to (assigning,
 * driver on the way, arrived, in ride, ended) with the user and the time, one line per change,
 * kept in the saved settings until the next ride starts (reset).
 */
public class TrackingLogHelper {

	private static final String TRACKING_LOG = "tracking_log";
	private static final String LAST_MODE = "tracking_log_last_mode";

	private final Activity activity;

	public TrackingLogHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Adds a line when the screen's state differs from the last one logged.
	 */
	public void update(PassengerScreenMode mode, String userId) {
		Prefs prefs = Prefs.with(activity);
		if (String.valueOf(mode.getOrdinal()).equals(prefs.getString(LAST_MODE, ""))) {
			return;
		}
		String line = userId + "," + mode.getOrdinal() + "," + System.currentTimeMillis();
		String log = prefs.getString(TRACKING_LOG, "");
		prefs.save(TRACKING_LOG, log.isEmpty() ? line : log + "\n" + line);
		prefs.save(LAST_MODE, String.valueOf(mode.getOrdinal()));
		Log.i("TrackingLogHelper", line);
	}

	public void reset() {
		Prefs.with(activity).save(TRACKING_LOG, "");
		Prefs.with(activity).save(LAST_MODE, "");
	}
}
