/*
 * Stand-in for the app's analytics helper: the analytics service it reports to can't be had here,
 * so the screens and events are only written to the log.
 */
package com.sabkuchfresh.analytics;

import android.util.Log;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.List;

public class GAUtils {

	private static final String TAG = "GAUtils";

	public static void trackScreen(String screenName) {
		Log.d(TAG, "screen " + screenName);
	}

	public static void trackEvent(String category, String action, String label) {
		Log.d(TAG, "event " + category + "| " + action + "| " + label);
	}

	public static void trackPurchase(List<Product> products, ProductAction productAction) {
		Log.d(TAG, "purchase " + productAction + " " + products);
	}
}
