/*
 * Passes each message on to Android's log at the level the method's name gives, under the caller's
 * tag.
 */
package product.clicklabs.jugnoo.utils;

/**
 * The app's log: writes to Android's log under the caller's tag.
 */
public class Log {

	public static void d(String tag, String message) {
		// String.valueOf turns a null message into the text "null", so callers may pass null;
		// every level below does the same.
		android.util.Log.d(tag, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, String.valueOf(message));
	}

	public static void i(String tag, String message) {
		android.util.Log.i(tag, String.valueOf(message));
	}

	public static void v(String tag, String message) {
		android.util.Log.v(tag, String.valueOf(message));
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, String.valueOf(message));
	}
}
