/*
 * Sends push data maps, a flag ordinal and a message, into GCMIntentService.onMessageReceived. It
 * then checks what the push leaves behind: a notification when no home screen handler is set, or a
 * chat count and the pending data.
 */
package product.clicklabs.jugnoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.utils.Prefs;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The flag is sent as its ordinal in text. Idling the main looper runs the work the push
     * posted before the asserts. The map is returned so its identity can be checked.
     */
    private Map<String, String> push(PushFlags flag, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("flag", String.valueOf(flag.getOrdinal()));
        data.put("message", message);
        GCMIntentService.onMessageReceived(app, data);
        shadowOf(Looper.getMainLooper()).idle();
        return data;
    }

    @Test
    public void withNoHomeScreenARidePushIsNotifiedUntilCleared() {
        // With no handler, the push is turned into a notification.
        HomeActivity.appInterruptHandler = null;
        push(PushFlags.DRIVER_ARRIVED, "Your driver has arrived");

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals("Your driver has arrived", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
        GCMIntentService.clearNotifications(app);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aChatPushIsCountedAndKeptForTheChat() {
        HomeActivity.appInterruptHandler = null;
        // The count is reset so one chat push gives exactly 1.
        Prefs.with(app).save("chat_count", 0);
        Map<String, String> data = push(PushFlags.CHAT_MESSAGE, "Hello");

        assertEquals(1, Prefs.with(app).getInt("chat_count", 0));
        // assertSame: the very map that was pushed is kept.
        assertSame(data, Data.getPendingNotificationData());
    }
}
