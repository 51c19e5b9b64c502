/*
 * The start of the app here, where Robolectric is its host: starts the server stand-in
 * (PingServer) on 127.0.0.1 with a landmark and a few drivers in its city, points the app at it
 * (the setting ping.server.url), gives the device a location there, saves the
 * access token of a user who signed up earlier, launches the manifest's launcher activity,
 * follows each activity it starts, and prints what each screen shows. Run it with the README's
 * start command; -Dping.user=NAME picks the user's name.
 */
package pingserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.SplashNewActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final long RUN_MS = 10000;
    private static final double LAT = 30.7333, LNG = 76.7794;

    @Test
    public void start() throws Exception {
        PingServer server = PingServer.start(0, "Chandigarh", "INR");
        try {
            System.setProperty("ping.server.url", server.url());
            System.out.println("server stand-in at " + server.url());
            server.addLandmark("Sector 17 Plaza", LAT + 0.001, LNG);
            server.addDriver("Ravi", 1, LAT + 0.003, LNG);
            server.addDriver("Meena", 1, LAT - 0.004, LNG + 0.002);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(LAT);
            location.setLongitude(LNG);
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
            String token = server.addUser(System.getProperty("ping.user", "Asha"), "+919800000001");
            AccessTokenGenerator.saveAccessToken(RuntimeEnvironment.getApplication(), token, "");

            Activity activity = Robolectric.buildActivity(SplashNewActivity.class).setup().get();
            String shown = "";
            long end = System.currentTimeMillis() + RUN_MS;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    Class<?> nextClass = Class.forName(next.getComponent().getClassName());
                    activity = (Activity) Robolectric.buildActivity(nextClass.asSubclass(Activity.class), next).setup().get();
                }
                String screen = activity.getClass().getSimpleName() + ": " + String.join(" | ", texts(activity.getWindow().getDecorView()));
                if (!screen.equals(shown)) {
                    System.out.println(screen);
                    shown = screen;
                }
                Thread.sleep(50);
            }
        } finally {
            server.stop();
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
