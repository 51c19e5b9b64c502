/*
 * A self-rescheduling Runnable on a main-thread Handler does the work: each run posts one
 * position, then reads the interval preference again and either schedules itself or stops the
 * service. Each start command first cancels the pending run, so at most one loop is queued. The
 * position is the freshest last-known fix across the enabled providers, and server failures are
 * ignored.
 */
package product.clicklabs.jugnoo.home;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;

import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Prefs;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the customer's position to the server during a ride (engagement "current_engagement_id"),
 * every "customer_location_update_interval" milliseconds, so the driver sees where they are. Extra
 * "one_shot" true sends one position and stops; "ACTION_UPDATE_STATE" makes a running service read
 * the ride and interval again.
 */
public class LocationUpdateService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            sendLocation();
            // The interval is read on every turn, with 60000 ms when it is unset, so a changed
            // value applies from the next scheduling onward.
            long interval = Prefs.with(LocationUpdateService.this).getLong("customer_location_update_interval", 60000L);
            if (interval > 0) {
                handler.postDelayed(this, interval);
            } else {
                // An interval of zero or less means one send and then a stop; for example, 0 sends
                // once and ends the service.
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling first keeps a repeated start from running two loops side by side.
        handler.removeCallbacks(sendRunnable);
        // A null intent, as a sticky restart delivers, takes the looping branch.
        if (intent != null && intent.getBooleanExtra("one_shot", false)) {
            sendLocation();
            stopSelf();
            // Not sticky, so the system does not restart a one-shot run.
            return START_NOT_STICKY;
        }
        // The first run is posted rather than called, so it runs on the main looper after this
        // method returns.
        handler.post(sendRunnable);
        return START_STICKY;
    }

    private void sendLocation() {
        // An empty engagement id means there is no ride, and nothing is sent.
        String engagementId = Prefs.with(this).getString("current_engagement_id", "");
        Location location = lastLocation();
        if (engagementId.isEmpty() || location == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AccessTokenGenerator.getAccessTokenPair(this).first);
        params.put("engagement_id", engagementId);
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        // Both callbacks do nothing; a lost send is not retried.
        RestClient.getApiService().post("update_customer_location", params, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                // the next turn sends a newer position
            }
        });
    }

    /** The newest fix the device has, GPS or network; none without the location permission. */
    private Location lastLocation() {
        // Only the fine-location permission is checked; without it no fix is read.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) lists only enabled providers; the newest fix by getTime wins. For
        // example, GPS at 1000 and network at 1500 gives network, and a tie keeps the earlier one.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    @Override
    public void onDestroy() {
        // Without this removal the Handler would still run a pending send after the service is
        // destroyed.
        handler.removeCallbacks(sendRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
