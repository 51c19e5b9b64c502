package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces: the system's sans-serif families (the app ships no font files).
 */
public class Fonts {

	private static Typeface light, regular, medium, bold;

	public static Typeface lightFont(Context context) {
		if (light == null) {
			light = Typeface.create("sans-serif-light", Typeface.NORMAL);
		}
		return light;
	}

	public static Typeface regularFont(Context context) {
		if (regular == null) {
			regular = Typeface.create("sans-serif", Typeface.NORMAL);
		}
		return regular;
	}

	public static Typeface mediumFont(Context context) {
		if (medium == null) {
			medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
		}
		return medium;
	}

	public static Typeface boldFont(Context context) {
		if (bold == null) {
			bold = Typeface.create("sans-serif", Typeface.BOLD);
		}
		return bold;
	}

	/** The text face of the app's screens. */
	public static Typeface defaultTypeface(Context context) {
		return regularFont(context);
	}

	/** Titles and values. */
	public static Typeface primaryTypeface(Context context) {
		return mediumFont(context);
	}

	/** Secondary texts and hints. */
	public static Typeface secondaryTypeface(Context context) {
		return lightFont(context);
	}
}
