package PriviRel;

import java.sql.Types;

/**
 * A constant value: its kind, its JDBC type and its value (a number as a BigDecimal) with the text
 * it was written as.
 */
public class Literal
{
	private final ValueType type;
	private final int sqlType;
	private final Object value;
	private final String text;

	/**
	 * A value of the given JDBC type; text is the value as written, or null to use the value's own
	 * text. A null value is a NULL literal.
	 */
	public Literal(int sqlType, Object value, String text)
	{
		this.sqlType = sqlType;
		this.value = value;
		this.text = text;
		this.type = value == null ? ValueType.NULL : typeOf(sqlType, value);
	}

	/**
	 * A literal read from SQL text: a string, a number or NULL.
	 */
	public Literal(ValueType type, String text)
	{
		this.type = type;
		this.text = text;
		this.value = type == ValueType.NULL ? null : type == ValueType.NUMBER ? number(text) : text;
		this.sqlType = sqlTypeOf(type);
	}

	/**
	 * A number's value as a BigDecimal, or its text when it is not one.
	 */
	private static Object number(String text)
	{
		try
		{
			return new java.math.BigDecimal(text);
		}
		catch (NumberFormatException e)
		{
			return text;
		}
	}

	public static Literal nullValue()
	{
		return new Literal(ValueType.NULL, null);
	}

	public ValueType getType()
	{
		return type;
	}

	public int getSqlType()
	{
		return sqlType;
	}

	public Object getObject()
	{
		return value;
	}

	/**
	 * The value's text, or defaultValue for NULL.
	 */
	public String getValue(String defaultValue)
	{
		if (text != null)
			return text;
		return value == null ? defaultValue : value.toString();
	}

	public String asString(String defaultValue)
	{
		return getValue(defaultValue);
	}

	private static ValueType typeOf(int sqlType, Object value)
	{
		switch (sqlType)
		{
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
				return ValueType.NUMBER;
			case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
				return ValueType.DATETIME;
			case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
				return ValueType.STRING;
		}
		if (value instanceof Number)
			return ValueType.NUMBER;
		if (value instanceof java.util.Date)
			return ValueType.DATETIME;
		return value instanceof String ? ValueType.STRING : ValueType.UNKNOWN;
	}

	private static int sqlTypeOf(ValueType type)
	{
		switch (type)
		{
			case NUMBER: return Types.NUMERIC;
			case DATETIME: return Types.TIMESTAMP;
			case NULL: return Types.NULL;
			default: return Types.VARCHAR;
		}
	}
}
