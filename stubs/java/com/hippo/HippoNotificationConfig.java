package com.hippo;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the chat SDK's (Hippo, the maker's own, not served) push handling: a chat push the
 * app hands on is kept as the last one received and logged (no chat service here to show it in).
 */
public class HippoNotificationConfig {

	private static Map<String, String> lastNotification;

	public static void handleHippoPushNotification(Context context, Map<String, String> data) {
		lastNotification = data;
		Log.i("HippoNotificationConfig", "push " + data);
	}

	public static Map<String, String> getLastNotification() {
		return lastNotification;
	}
}
