package PriviRel;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * A JDBC data type (a java.sql.Types code) with its name.
 */
public class DataType
{
	private final int code;

	public DataType(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	public String getName()
	{
		return JDBCType.valueOf(code).getName();
	}

	/**
	 * The type of a value as the engine carries it; text and unknown kinds are VARCHAR.
	 */
	public static DataType of(Object value)
	{
		return new DataType(value instanceof Short ? Types.SMALLINT : value instanceof Integer ? Types.INTEGER : value instanceof Long ? Types.BIGINT
				: value instanceof Float ? Types.REAL : value instanceof Double ? Types.DOUBLE : value instanceof Number ? Types.DECIMAL
				: value instanceof Boolean ? Types.BOOLEAN : value instanceof java.util.Date ? Types.TIMESTAMP : Types.VARCHAR);
	}
}
