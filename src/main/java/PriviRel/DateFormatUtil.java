package PriviRel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formats a time in its own zone with a SimpleDateFormat pattern and English names.
 */
class DateFormatUtil {
	static String format(Calendar time, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(time.getTimeZone());
		return format.format(time.getTime());
	}
}
