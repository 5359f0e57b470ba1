package PriviRel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Converts the text of values to their types and formats typed values as the text the source
 * takes: numbers plainly, dates as yyyy-MM-dd and date-times as yyyy-MM-dd'T'HH:mm:ss.
 */
public class ValueFormatter {
	public static final ValueFormatter NUMBER_CONVERTER = new ValueFormatter();

	/**
	 * Text shown in logs: null as "null", anything else as it is.
	 */
	public static String format(String text) {
		return text == null ? "null" : text;
	}

	public String format(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof java.sql.Date) {
			return new DateTimeValue(new Timestamp(((java.util.Date) value).getTime())).format("yyyy-MM-dd");
		}
		if (value instanceof java.util.Date) {
			return new DateTimeValue(new Timestamp(((java.util.Date) value).getTime())).format("yyyy-MM-dd'T'HH:mm:ss");
		}
		if (value instanceof DateTimeValue) {
			return ((DateTimeValue) value).format("yyyy-MM-dd'T'HH:mm:ss");
		}
		return value.toString();
	}

	/**
	 * The text as a value of the JDBC type: decimals keep the given scale when it is above 0.
	 * Text that does not fit the type raises a FunctionException.
	 */
	public Object convert(String text, int dataType, int scale) throws FunctionException {
		try {
			switch (dataType) {
			case Types.DECIMAL: case Types.NUMERIC:
				BigDecimal d = new BigDecimal(text.trim());
				return scale > 0 ? d.setScale(scale, RoundingMode.HALF_UP) : d;
			case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
				return Double.valueOf(text.trim());
			case Types.DATE:
				return new java.sql.Date(DateTimeValue.parseDate(text).toDate().getTime());
			case Types.TIMESTAMP:
				return DateTimeValue.parse(text).toTimestamp();
			default:
				return Conversions.convert(text, dataType);
			}
		} catch (Exception e) {
			throw new FunctionException("ValueFormatter", "The value '" + text + "' is not a valid " + java.sql.JDBCType.valueOf(dataType).getName() + ".");
		}
	}
}
