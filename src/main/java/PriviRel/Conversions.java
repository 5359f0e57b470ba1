/*
 * Coerces a value to the Java class that a java.sql.Types code calls for, with toDecimal and
 * toTimestamp as the shared routes for numeric and date/time values.
 */
package PriviRel;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Converts values between the Java types the engine carries and the java.sql.Types codes.
 */
public class Conversions {
	public static boolean toBoolean(String value, boolean defaultValue) {
		return StringUtil.toBoolean(value, defaultValue);
	}

	/**
	 * The value as the Java type of the code: text for the character types, Long, Integer, Double,
	 * BigDecimal, Boolean, Date, Time or Timestamp. Null stays null; -99 or another code keeps the
	 * value as it is.
	 */
	public static Object convert(Object value, int type) throws Exception {
		if (value == null) {
			return null;
		}
		switch (type) {
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NVARCHAR: case Types.NCHAR: case Types.CLOB:
			return value instanceof Timestamp ? new DateTimeValue((Timestamp) value).toText() : value.toString();
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
			// A Number is truncated by intValue, e.g. 3.9 gives 3; other values must convert
			// exactly, so "3.5" or out-of-range text throws ArithmeticException.
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(toDecimal(value).intValueExact());
		case Types.BIGINT:
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(toDecimal(value).longValueExact());
		case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
		case Types.DECIMAL: case Types.NUMERIC:
			return toDecimal(value);
		case Types.BOOLEAN: case Types.BIT:
			// A number is true when nonzero, e.g. 2 gives true; text goes through
			// StringUtil.toBoolean with false as its default.
			return value instanceof Boolean ? value : Boolean.valueOf(value instanceof Number ? ((Number) value).intValue() != 0 : StringUtil.toBoolean(value.toString(), false));
		case Types.TIMESTAMP:
			return toTimestamp(value);
		case Types.DATE:
			// Date and Time keep the timestamp's milliseconds as they are, without clearing the
			// time or date part.
			return new Date(toTimestamp(value).getTime());
		case Types.TIME:
			return new Time(toTimestamp(value).getTime());
		default:
			return value;
		}
	}

	public static BigDecimal toDecimal(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Double || value instanceof Float) {
			// BigDecimal.valueOf uses the double's shortest text, so 0.1 gives 0.1, not its long
			// binary expansion.
			return BigDecimal.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof Number) {
			return BigDecimal.valueOf(((Number) value).longValue());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		// Text is trimmed first; anything unparseable throws NumberFormatException.
		return new BigDecimal(value.toString().trim());
	}

	public static Timestamp toTimestamp(Object value) throws Exception {
		if (value instanceof Timestamp) {
			return (Timestamp) value;
		}
		if (value instanceof java.util.Date) {
			return new Timestamp(((java.util.Date) value).getTime());
		}
		// Any other value is parsed from its text by DateTimeValue.
		return value instanceof DateTimeValue ? ((DateTimeValue) value).toTimestamp() : DateTimeValue.parse(value.toString()).toTimestamp();
	}
}
