package product.clicklabs.jugnoo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.hippo.HippoNotificationConfig;
import com.sabkuchfresh.retrofit.model.PlaceOrderResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.home.AppInterruptHandler;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.utils.Prefs;
import production.ping.customer.R;

/**
 * The app's push handler: a push's data map (its "flag", "message" and the values of its kind) is
 * handed on by its flag. Ride pushes go to the open home screen (HomeActivity.appInterruptHandler);
 * the others go to the home screen's push receiver (a local broadcast). With no home screen open,
 * the message is shown as a notification, and a chat push is kept for the chat when the screen
 * opens. A display message that holds a dialog is kept for the home screen (PushDialog). Pushes
 * come in through onMessageReceived.
 */
public class GCMIntentService {

	public static final String PUSH_BROADCAST = "fatafat-cart-broadcast";
	private static final String CHANNEL_ID = "pushes";

	/** Hands a push on, on the main thread. */
	public static void onMessageReceived(final Context context, final Map<String, String> data) {
		new Handler(Looper.getMainLooper()).post(() -> handOver(context.getApplicationContext(), data));
	}

	private static void handOver(Context context, Map<String, String> data) {
		int flag = TextUtils.isEmpty(data.get("flag")) ? -1 : Integer.parseInt(data.get("flag"));
		String message = data.get("message") == null ? "" : data.get("message");
		AppInterruptHandler handler = HomeActivity.appInterruptHandler;
		if (flag == PushFlags.CHAT_MESSAGE.getOrdinal()) {
			Prefs.with(context).save("chat_count", Prefs.with(context).getInt("chat_count", 0) + 1);
			if (handler != null) {
				HippoNotificationConfig.handleHippoPushNotification(context, data);
			} else {
				Data.setPendingNotificationData(data);
			}
		}
		// a message that holds a dialog (title, message, button): kept for the home screen, which
		// shows it now, or when it opens
		JSONObject dialog = flag == PushFlags.DISPLAY_MESSAGE.getOrdinal() ? toJson(data).optJSONObject("message") : null;
		if (dialog != null) {
			Prefs.with(context).save(PushDialog.PUSH_DIALOG_CONTENT, message);
			if (handler != null) {
				handler.refreshPassengerScreen();
				return;
			}
			message = dialog.optString("message");
		}
		if (handler == null) {
			notify(context, flag, message);
			return;
		}
		if (flag == PushFlags.RIDE_ACCEPTED.getOrdinal()) {
			handler.onRideAccepted(toJson(data));
		} else if (flag == PushFlags.DRIVER_ARRIVED.getOrdinal()) {
			handler.handleDriverArrived(message);
		} else if (flag == PushFlags.RIDE_STARTED.getOrdinal()) {
			handler.startRideForCustomer(0, message, TextUtils.isEmpty(data.get("referral_popup_content")) ? null
					: new Gson().fromJson(data.get("referral_popup_content"), PlaceOrderResponse.ReferralPopupContent.class));
		} else if (flag == PushFlags.RIDE_ENDED.getOrdinal()) {
			handler.onEndRideReceived(data.get("engagement_id"));
		} else if (flag == PushFlags.REQUEST_FAILED.getOrdinal()) {
			handler.onRequestFailed(message);
		} else if (flag == PushFlags.RIDE_SHARING.getOrdinal()) {
			handler.onRideSharingReceived(toJson(data));
		} else if (flag == PushFlags.STATUS_CHANGED.getOrdinal()) {
			handler.onRideStatusRefresh();
		} else if (flag == PushFlags.JUGNOO_CASH_ADDED.getOrdinal()) {
			handler.onJugnooCashAdded(Double.parseDouble(data.get("jugnoo_balance")), message);
		} else if (flag == PushFlags.DISPLAY_MESSAGE.getOrdinal()) {
			handler.showErrorDialog(message);
		} else {
			Intent intent = new Intent(PUSH_BROADCAST).putExtra("message", message).putExtra("to_pay", data.get("to_pay"));
			if (flag != -1) {
				intent.putExtra("flag", flag);
			} else if (!TextUtils.isEmpty(data.get("open_type"))) {
				intent.putExtra("open_type", Integer.parseInt(data.get("open_type")));
			}
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	/** The push's values; a value that holds a JSON list or object is read as one. */
	private static JSONObject toJson(Map<String, String> data) {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			String value = entry.getValue();
			try {
				json.put(entry.getKey(), value.startsWith("[") ? new JSONArray(value)
						: value.startsWith("{") ? new JSONObject(value) : value);
			} catch (JSONException e) {
				try {
					json.put(entry.getKey(), value);
				} catch (JSONException ignored) {
				}
			}
		}
		return json;
	}

	/** The push's message as a notification that opens the app; one per kind of push. */
	private static void notify(Context context, int flag, String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent open = new Intent(context, SplashNewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.circle_theme)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, flag, open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		NotificationManagerCompat.from(context).notify(flag, builder.build());
	}

	/** Takes the app's push notifications off the status bar. */
	public static void clearNotifications(Context context) {
		NotificationManagerCompat.from(context).cancelAll();
	}

	/**
	 * Keeps the signed-in user's access token and id saved, so the app signs in with them next
	 * time, after the home screen is gone.
	 */
	public static void syncUserData(Context context) {
		if (Data.userData != null) {
			AccessTokenGenerator.saveAccessToken(context, Data.userData.accessToken, Data.userData.userId);
		}
	}
}
