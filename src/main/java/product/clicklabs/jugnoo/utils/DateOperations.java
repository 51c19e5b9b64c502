package product.clicklabs.jugnoo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts as the server sends them ("yyyy-MM-dd HH:mm:ss", in UTC) and as the app shows them.
 */
public class DateOperations {

	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static SimpleDateFormat format(String pattern, TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		format.setTimeZone(timeZone);
		return format;
	}

	/** A UTC time in the server's form (an ISO "T…Z" form is read too) in the device's time zone, same form. */
	public static String convertToLocalTime(String utcTime) {
		try {
			String plain = utcTime.replace('T', ' ').replace("Z", "");
			if (plain.length() > SERVER_FORMAT.length()) {
				plain = plain.substring(0, SERVER_FORMAT.length());
			}
			Date date = format(SERVER_FORMAT, TimeZone.getTimeZone("UTC")).parse(plain);
			return format(SERVER_FORMAT, TimeZone.getDefault()).format(date);
		} catch (Exception e) {
			return utcTime;
		}
	}

	/** A local time in the server's form as the app shows it, e.g. "16 Dec, 04:30 PM". */
	public static String getReadableDateTime(String localTime) {
		try {
			Date date = format(SERVER_FORMAT, TimeZone.getDefault()).parse(localTime);
			return format("dd MMM, hh:mm a", TimeZone.getDefault()).format(date);
		} catch (Exception e) {
			return localTime;
		}
	}

	/** Milliseconds from time2 to time1, both local times in the server's form. */
	public static long getTimeDifference(String time1, String time2) throws ParseException {
		SimpleDateFormat format = format(SERVER_FORMAT, TimeZone.getDefault());
		return format.parse(time1).getTime() - format.parse(time2).getTime();
	}

	/** A local time in the server's form as epoch milliseconds. */
	public static long getMilliseconds(String localTime) throws ParseException {
		return format(SERVER_FORMAT, TimeZone.getDefault()).parse(localTime).getTime();
	}
}
