/*
 * Answers the JDBC column questions from a fixed array of ColumnInfo, indexed by 1-based column
 * numbers. Each per-column method goes through column(), which rejects a number outside 1..length
 * with an SQLException. Type names and class names are derived from the column's java.sql.Types
 * code. Several flags, such as definitely-writable, searchable, currency and case-sensitive, are
 * constants that ignore the column.
 */
package PriviRel;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The JDBC description of a result's columns, from the engine's column information.
 */
public class ResultSetMetaDataBase implements ResultSetMetaData, JdbcWrapper {
	protected final ConnectionBase connection;
	protected final ColumnInfo[] columns;
	protected final Statement2 statement;

	public ResultSetMetaDataBase(ConnectionBase connection, ColumnInfo[] columns, Statement2 statement) throws SQLException {
		this.connection = connection;
		this.columns = columns;
		this.statement = statement;
	}

	/**
	 * Turns a 1-based JDBC column number into an array entry: with 3 columns, 0 and 4 throw, and 3
	 * gives columns[2].
	 */
	private ColumnInfo column(int column) throws SQLException {
		if (column < 1 || column > columns.length) {
			throw new SQLException("Column index out of range: " + column);
		}
		return columns[column - 1];
	}

	@Override
	public int getColumnCount() throws SQLException {
		return columns.length;
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		return column(column).getColumnName();
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		// The alias, falling back through StringUtil.valueOrDefault to the column name, which goes
		// through column() a second time.
		return StringUtil.valueOrDefault(column(column).getColumnAlias(), getColumnName(column));
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		return column(column).getDataType();
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		// JDBCType.valueOf throws IllegalArgumentException for a code it does not know, and that
		// is reported as "OTHER" instead of failing; Types.VARCHAR gives "VARCHAR".
		try {
			return JDBCType.valueOf(getColumnType(column)).getName();
		} catch (IllegalArgumentException e) {
			return "OTHER";
		}
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
		// TINYINT and SMALLINT report Integer, FLOAT and REAL report Double, and any type not
		// listed, character and binary types included, reports String.
		switch (getColumnType(column)) {
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
			return Integer.class.getName();
		case Types.BIGINT:
			return Long.class.getName();
		case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
			return Double.class.getName();
		case Types.DECIMAL: case Types.NUMERIC:
			return java.math.BigDecimal.class.getName();
		case Types.BOOLEAN: case Types.BIT:
			return Boolean.class.getName();
		case Types.TIMESTAMP:
			return java.sql.Timestamp.class.getName();
		case Types.DATE:
			return java.sql.Date.class.getName();
		case Types.TIME:
			return java.sql.Time.class.getName();
		default:
			return String.class.getName();
		}
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		return column(column).getPrecision();
	}

	@Override
	public int getScale(int column) throws SQLException {
		return column(column).getScale();
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		return column(column).getColumnSize();
	}

	@Override
	public String getTableName(int column) throws SQLException {
		// An empty string stands in when the column carries no table name; the schema and catalog
		// names below do the same.
		return StringUtil.valueOrDefault(column(column).getTableName(), "");
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		return StringUtil.valueOrDefault(column(column).getSchemaName(), "");
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		return StringUtil.valueOrDefault(column(column).getCatalogName(), "");
	}

	@Override
	public int isNullable(int column) throws SQLException {
		// Only two of the JDBC nullability constants come back: columnNullableUnknown is never
		// returned.
		return column(column).isNullable() ? columnNullable : columnNoNulls;
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return column(column).isAutoIncrement();
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		return column(column).isReadOnly();
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		// Writable is the exact inverse of the column's read-only flag, so exactly one of the two
		// holds.
		return !isReadOnly(column);
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		return true;
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		int type = getColumnType(column);
		// Integer, floating and decimal codes count as signed; TINYINT is not in the list, so it
		// reports false, as every non-numeric type does.
		return type == Types.INTEGER || type == Types.BIGINT || type == Types.SMALLINT || type == Types.DOUBLE
				|| type == Types.FLOAT || type == Types.REAL || type == Types.DECIMAL || type == Types.NUMERIC;
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		return false;
	}

}
