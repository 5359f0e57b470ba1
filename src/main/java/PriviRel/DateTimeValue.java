package PriviRel;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time as the engine and the provider read and write it: parsed from the date and
 * date-time texts SQL and the point-of-sale data use, formatted with patterns that may use the
 * names dddd, ddd and zzz (weekday name, short weekday name, UTC offset) and f for a digit of the
 * fraction of a second.
 */
public class DateTimeValue {
	private LocalDateTime value;

	public DateTimeValue(long millis) {
		this(new Timestamp(millis));
	}

	public DateTimeValue(Timestamp timestamp) {
		value = timestamp.toLocalDateTime();
	}

	private DateTimeValue(LocalDateTime value) {
		this.value = value;
	}

	/**
	 * A date ("2024-01-31"), a date-time with "T" or a space, optional fraction and optional UTC
	 * offset (converted to this machine's time zone).
	 */
	public static DateTimeValue parse(String text) throws FunctionException {
		return parseDateTime(text, false, true);
	}

	public static DateTimeValue parseDate(String text) throws FunctionException {
		try {
			return new DateTimeValue(LocalDate.parse(text.trim().substring(0, Math.min(10, text.trim().length()))).atStartOfDay());
		} catch (DateTimeParseException e) {
			throw new FunctionException("DateTimeValue", "Invalid date: " + text);
		}
	}

	/**
	 * utc reads a text without an offset as UTC rather than local time; dateOnly accepts a date
	 * with no time as its midnight.
	 */
	public static DateTimeValue parseDateTime(String text, boolean utc, boolean dateOnly) throws FunctionException {
		String s = text.trim().replace(' ', 'T');
		try {
			if (s.length() == 10 && dateOnly) {
				return parseDate(s);
			}
			if (s.endsWith("Z") || s.matches(".*T.*[+-]\\d\\d:\\d\\d$")) {
				return new DateTimeValue(OffsetDateTime.parse(s).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime());
			}
			LocalDateTime local = LocalDateTime.parse(s);
			if (utc) {
				local = local.atZone(ZoneId.of("UTC")).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
			}
			return new DateTimeValue(local);
		} catch (DateTimeParseException e) {
			throw new FunctionException("DateTimeValue", "Invalid date-time: " + text);
		}
	}

	public String format(String pattern) {
		String javaPattern = pattern.replace("dddd", "EEEE").replace("ddd", "EEE").replace("zzz", "xxx").replace('f', 'S');
		return value.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(javaPattern, Locale.ENGLISH));
	}

	/** "yyyy-MM-dd HH:mm:ss", with the milliseconds when there are any. */
	public String toText() {
		return format(value.getNano() == 0 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss.SSS");
	}

	@Override
	public String toString() {
		return toText();
	}

	public Date toDate() {
		return Timestamp.valueOf(value);
	}

	public Timestamp toTimestamp() {
		return Timestamp.valueOf(value);
	}

	/** Whether both name the same second. */
	public boolean matchesTimestamp(DateTimeValue other) {
		return value.truncatedTo(ChronoUnit.SECONDS).equals(other.value.truncatedTo(ChronoUnit.SECONDS));
	}

	public void shiftDate(int days) {
		value = value.plusDays(days);
	}

	public void shiftTime(int seconds) {
		value = value.plusSeconds(seconds);
	}

	public int getYear() {
		return value.getYear();
	}

	public int getMonth() {
		return value.getMonthValue();
	}

	public int getDay() {
		return value.getDayOfMonth();
	}

	public int getDayOfYear() {
		return value.getDayOfYear();
	}

	public int getHour() {
		return value.getHour();
	}

	public int getMinute() {
		return value.getMinute();
	}

	public int getSecond() {
		return value.getSecond();
	}

	public int getMillisecond() {
		return value.getNano() / 1000000;
	}
}
