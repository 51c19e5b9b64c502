/*
 * Wraps one private SharedPreferences file. with() builds a new wrapper on each call, each read
 * returns the caller's default when the key is absent, and each write changes a single key with
 * apply().
 */
package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings.
 */
public class Prefs {

	private static final String PREFS_NAME = "production.ping.customer.prefs";

	private final SharedPreferences preferences;

	private Prefs(Context context) {
		// Taking the application context gives every caller the same file, whichever activity or
		// service passed its context.
		preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static Prefs with(Context context) {
		return new Prefs(context);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void save(String key, String value) {
		// apply() returns before the disk write, so a saved value reads back at once but can be
		// lost if the process dies first.
		preferences.edit().putString(key, value).apply();
	}

	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public void putLong(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public float getFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	public void save(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public void save(String key, float value) {
		preferences.edit().putFloat(key, value).apply();
	}

	public void save(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}
}
