package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Pattern;

import product.clicklabs.jugnoo.Data;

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

	// ---- used by the home screen ----

	/** A money amount as typed in a field: up to two decimals, no grouping. */
	public static DecimalFormat getMoneyDecimalFormat() {
		return new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	/** An amount that came as text (e.g. a fare range's end) with the currency's symbol. */
	public static String formatCurrencyText(String currencyCode, String amount) {
		try {
			return formatCurrencyAmount(currencyCode, Double.parseDouble(amount));
		} catch (NumberFormatException | NullPointerException e) {
			return getCurrencySymbol(currencyCode) + amount;
		}
	}

	/** Server text with line breaks, as HTML. */
	public static String formatText(String text) {
		return text == null ? "" : text.replace("\n", "<br/>");
	}

	public static Spanned toSpanned(String html) {
		return Html.fromHtml(html);
	}

	/** "new delhi" gives "New Delhi". */
	public static String capitalizeWords(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (String word : text.trim().split("\\s+")) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase(Locale.ENGLISH));
		}
		return builder.toString();
	}

	/** 0 when the two differ by less than a millionth, else the sign of a - b. */
	public static int compareDouble(double a, double b) {
		return Math.abs(a - b) < 0.000001d ? 0 : Double.compare(a, b);
	}

	public static int compareFloat(float a, float b) {
		return compareDouble(a, b);
	}

	public static void hideSoftKeyboard(Activity activity, View view) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null && view != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Hides the keyboard of the view that has the focus. */
	public static void hideKeyboard(Activity activity) {
		hideSoftKeyboard(activity, activity.getCurrentFocus());
	}

	public static void openCallIntent(Activity activity, String phoneNumber) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber)));
	}

	/** Calls the driver of the ride. */
	public static void callDriver(Activity activity) {
		if (Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null) {
			openCallIntent(activity, Data.autoData.getAssignedDriverInfo().vehicleModel);
		}
	}

	public static void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Whether this app's service of that class name is running. */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** Ends the app's process, after the screens are finished. */
	public static void exitApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** The two answers of a two-button alert. */
	public interface AlertCallBackWithButtonsInterface {
		void positiveClick(View view);

		void negativeClick(View view);
	}
}
