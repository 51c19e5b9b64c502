package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * The currency's symbol followed by the amount: whole when roundOff, else with up to two
	 * decimals. An unknown currency code is shown as it is.
	 */
	public static String formatCurrencyAmount(String currencyCode, double amount, boolean roundOff) {
		DecimalFormat format = new DecimalFormat(roundOff ? "#,##0" : "#,##0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		String value = format.format(roundOff ? Math.round(amount) : amount);
		return getCurrencySymbol(currencyCode) + value;
	}

	public static String formatCurrencyAmount(String currencyCode, double amount) {
		return formatCurrencyAmount(currencyCode, amount, false);
	}

	public static String getCurrencySymbol(String currencyCode) {
		if (TextUtils.isEmpty(currencyCode)) {
			return "";
		}
		try {
			return Currency.getInstance(currencyCode.trim().toUpperCase(Locale.ENGLISH)).getSymbol(Locale.ENGLISH);
		} catch (IllegalArgumentException e) {
			return currencyCode;
		}
	}

	/**
	 * The unit distances are shown in: the given one in lower case, "km" when none is given.
	 */
	public static String getDistanceUnit(String distanceUnit) {
		return TextUtils.isEmpty(distanceUnit) ? "km" : distanceUnit.trim().toLowerCase(Locale.ENGLISH);
	}

	public static int dpToPx(Activity activity, int dp) {
		return Math.round(dp * activity.getResources().getDisplayMetrics().density);
	}

	public static void setUnderlinedText(TextView textView, String text) {
		SpannableString content = new SpannableString(text);
		content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
		textView.setText(content);
	}

	public static boolean isAppInstalled(Activity activity, String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** A value such as a driver's rating, with up to one decimal. */
	public static DecimalFormat getDecimalFormat() {
		return new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	/** Tells HTML from plain text: true when the text holds a tag or an entity. */
	public static class DetectHtml {
		private static final Pattern HTML = Pattern.compile("</?[a-zA-Z][^>]*>|&(#\\d+|[a-zA-Z]+);");

		public static boolean isHtml(String text) {
			return text != null && HTML.matcher(text).find();
		}
	}
}
