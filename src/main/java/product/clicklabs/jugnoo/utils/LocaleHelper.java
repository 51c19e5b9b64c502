package product.clicklabs.jugnoo.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The language the app shows: the one the user chose (saved as "selected_language"), else the
 * device's.
 */
public class LocaleHelper {

	public static final String SELECTED_LANGUAGE = "selected_language";

	public static String getLanguage(Context context) {
		return Prefs.with(context).getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
	}
}
