package PriviRel;

import static PriviRel.ConnectionBase.notSupported;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Map;

/**
 * The JDBC result set over a row source. Values are read by their JDBC column number and converted
 * to the type the getter asks for; what no job of the driver needs throws
 * SQLFeatureNotSupportedException.
 */
public class ResultSetBase implements ResultSet, JdbcWrapper {
	/** The SQL type whose getter gives each class getObject(column, type) converts to. */
	private static final Map<Class<?>, Integer> GETTER_TYPES = Map.of(String.class, Types.VARCHAR, Integer.class, Types.INTEGER, Long.class,
			Types.BIGINT, Double.class, Types.DOUBLE, BigDecimal.class, Types.DECIMAL, Boolean.class, Types.BOOLEAN, Date.class, Types.DATE,
			Timestamp.class, Types.TIMESTAMP);
	protected final RowSource rows;
	protected final ConnectionBase connection;
	private Statement statement;
	private ColumnInfo[] columns;
	private boolean closed;
	private boolean lastWasNull;
	private int row;
	private int fetchSize;

	public ResultSetBase(RowSource rows, ConnectionBase connection) throws SQLException {
		this.rows = rows;
		this.connection = connection;
		try {
			this.columns = rows.getColumns();
		} catch (Exception e) {
			throw SqlErrors.toSql(e);
		}
	}

	/** The statement that made this result. */
	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	private void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("The result set is closed.");
		}
	}

	/**
	 * The value of a JDBC column number, converted to a java.sql.Types code.
	 */
	private Object value(int column, int type) throws SQLException {
		checkOpen();
		if (column < 1 || column > columns.length) {
			throw new SQLException("Column index out of range: " + column);
		}
		if (row < 1) {
			throw new SQLException("The cursor is not on a row.");
		}
		try {
			Object value = rows.getTypedValue(column - 1, type);
			lastWasNull = value == null;
			return value;
		} catch (Exception e) {
			throw SqlErrors.toSql(e);
		}
	}

	@Override
	public boolean next() throws SQLException {
		checkOpen();
		try {
			boolean has = rows.next();
			row = has ? row + 1 : -1;
			return has;
		} catch (Exception e) {
			throw SqlErrors.toSql(e);
		}
	}

	@Override
	public boolean previous() throws SQLException {
		checkOpen();
		try {
			boolean has = rows.previous();
			row = has ? row - 1 : 0;
			return has;
		} catch (Exception e) {
			throw SqlErrors.toSql(e);
		}
	}

	@Override
	public boolean absolute(int position) throws SQLException {
		checkOpen();
		try {
			boolean has = rows.moveTo(position);
			row = has ? position : -1;
			return has;
		} catch (Exception e) {
			throw SqlErrors.toSql(e);
		}
	}

	@Override
	public void close() throws SQLException {
		if (!closed) {
			closed = true;
			try {
				rows.close();
			} catch (Exception e) {
				throw SqlErrors.toSql(e);
			}
		}
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	@Override
	public boolean wasNull() throws SQLException {
		return lastWasNull;
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return connection.createMetaData(columns, null);
	}

	/** Column labels are matched ignoring case, first by alias, then by name. */
	@Override
	public int findColumn(String label) throws SQLException {
		for (int i = 0; i < columns.length; i++) {
			if (label.equalsIgnoreCase(columns[i].getColumnAlias())) {
				return i + 1;
			}
		}
		for (int i = 0; i < columns.length; i++) {
			if (label.equalsIgnoreCase(columns[i].getColumnName())) {
				return i + 1;
			}
		}
		throw new SQLException("The column [" + label + "] does not exist.");
	}

	@Override
	public Statement getStatement() throws SQLException {
		return statement;
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException {
	}

	@Override
	public int getType() throws SQLException {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	@Override
	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public int getHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		fetchSize = rows;
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
	}

	@Override
	public int getRow() throws SQLException {
		return Math.max(row, 0);
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		return row == 0;
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return row < 0;
	}

	@Override
	public boolean isFirst() throws SQLException {
		return row == 1;
	}

	@Override
	public boolean isLast() throws SQLException {
		try {
			return row > 0 && row == rows.getRowCount();
		} catch (Exception e) {
			throw SqlErrors.toSql(e);
		}
	}


	@Override
	public String getString(int column) throws SQLException {
		return (String) value(column, Types.VARCHAR);
	}

	@Override
	public String getNString(int column) throws SQLException {
		return getString(column);
	}

	@Override
	public boolean getBoolean(int column) throws SQLException {
		Object v = value(column, Types.BOOLEAN);
		return v != null && (Boolean) v;
	}

	@Override
	public byte getByte(int column) throws SQLException {
		return (byte) getInt(column);
	}

	@Override
	public short getShort(int column) throws SQLException {
		return (short) getInt(column);
	}

	@Override
	public int getInt(int column) throws SQLException {
		Object v = value(column, Types.INTEGER);
		return v == null ? 0 : (Integer) v;
	}

	@Override
	public long getLong(int column) throws SQLException {
		Object v = value(column, Types.BIGINT);
		return v == null ? 0 : (Long) v;
	}

	@Override
	public float getFloat(int column) throws SQLException {
		return (float) getDouble(column);
	}

	@Override
	public double getDouble(int column) throws SQLException {
		Object v = value(column, Types.DOUBLE);
		return v == null ? 0 : (Double) v;
	}

	@Override
	public BigDecimal getBigDecimal(int column) throws SQLException {
		return (BigDecimal) value(column, Types.DECIMAL);
	}

	@Override
	public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
		BigDecimal v = getBigDecimal(column);
		return v == null ? null : v.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	@Override
	public byte[] getBytes(int column) throws SQLException {
		Object v = value(column, -99);
		return v == null ? null : v instanceof byte[] ? (byte[]) v : v.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	@Override
	public Date getDate(int column) throws SQLException {
		return (Date) value(column, Types.DATE);
	}

	@Override
	public Time getTime(int column) throws SQLException {
		return (Time) value(column, Types.TIME);
	}

	@Override
	public Timestamp getTimestamp(int column) throws SQLException {
		return (Timestamp) value(column, Types.TIMESTAMP);
	}

	@Override
	public Object getObject(int column) throws SQLException {
		return value(column, columns[column - 1].getDataType());
	}

	@Override
	public <T> T getObject(int column, Class<T> type) throws SQLException {
		Object v = getObject(column);
		if (v == null || type.isInstance(v)) {
			return type.cast(v);
		} else if (type == LocalDate.class) {
			return type.cast(getDate(column).toLocalDate());
		} else if (type == LocalDateTime.class) {
			return type.cast(getTimestamp(column).toLocalDateTime());
		}
		Integer sqlType = GETTER_TYPES.get(type);
		if (sqlType == null) {
			throw new SQLException("A column cannot be read as " + type.getName() + ".");
		}
		return type.cast(value(column, sqlType));
	}

	@Override public String getString(String label) throws SQLException { return getString(findColumn(label)); }
	@Override public String getNString(String label) throws SQLException { return getNString(findColumn(label)); }
	@Override public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
	@Override public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
	@Override public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }
	@Override public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
	@Override public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
	@Override public float getFloat(String label) throws SQLException { return getFloat(findColumn(label)); }
	@Override public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
	@Override public BigDecimal getBigDecimal(String label) throws SQLException { return getBigDecimal(findColumn(label)); }
	@Override public BigDecimal getBigDecimal(String label, int scale) throws SQLException { return getBigDecimal(findColumn(label), scale); }
	@Override public byte[] getBytes(String label) throws SQLException { return getBytes(findColumn(label)); }
	@Override public Date getDate(String label) throws SQLException { return getDate(findColumn(label)); }
	@Override public Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
	@Override public Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }
	@Override public Object getObject(String label) throws SQLException { return getObject(findColumn(label)); }
	@Override public <T> T getObject(String label, Class<T> type) throws SQLException { return getObject(findColumn(label), type); }

	@Override public void afterLast() throws SQLException { throw notSupported(); }
	@Override public void beforeFirst() throws SQLException { throw notSupported(); }
	@Override public void cancelRowUpdates() throws SQLException { throw notSupported(); }
	@Override public void deleteRow() throws SQLException { throw notSupported(); }
	@Override public boolean first() throws SQLException { throw notSupported(); }
	@Override public Array getArray(String p0) throws SQLException { throw notSupported(); }
	@Override public Array getArray(int p0) throws SQLException { throw notSupported(); }
	@Override public InputStream getAsciiStream(String p0) throws SQLException { throw notSupported(); }
	@Override public InputStream getAsciiStream(int p0) throws SQLException { throw notSupported(); }
	@Override public InputStream getBinaryStream(String p0) throws SQLException { throw notSupported(); }
	@Override public InputStream getBinaryStream(int p0) throws SQLException { throw notSupported(); }
	@Override public Blob getBlob(String p0) throws SQLException { throw notSupported(); }
	@Override public Blob getBlob(int p0) throws SQLException { throw notSupported(); }
	@Override public Reader getCharacterStream(String p0) throws SQLException { throw notSupported(); }
	@Override public Reader getCharacterStream(int p0) throws SQLException { throw notSupported(); }
	@Override public Clob getClob(String p0) throws SQLException { throw notSupported(); }
	@Override public Clob getClob(int p0) throws SQLException { throw notSupported(); }
	@Override public String getCursorName() throws SQLException { throw notSupported(); }
	@Override public Reader getNCharacterStream(String p0) throws SQLException { throw notSupported(); }
	@Override public Reader getNCharacterStream(int p0) throws SQLException { throw notSupported(); }
	@Override public NClob getNClob(String p0) throws SQLException { throw notSupported(); }
	@Override public NClob getNClob(int p0) throws SQLException { throw notSupported(); }
	@Override public Ref getRef(String p0) throws SQLException { throw notSupported(); }
	@Override public Ref getRef(int p0) throws SQLException { throw notSupported(); }
	@Override public RowId getRowId(String p0) throws SQLException { throw notSupported(); }
	@Override public RowId getRowId(int p0) throws SQLException { throw notSupported(); }
	@Override public SQLXML getSQLXML(String p0) throws SQLException { throw notSupported(); }
	@Override public SQLXML getSQLXML(int p0) throws SQLException { throw notSupported(); }
	@Override public URL getURL(String p0) throws SQLException { throw notSupported(); }
	@Override public URL getURL(int p0) throws SQLException { throw notSupported(); }
	@Override public InputStream getUnicodeStream(String p0) throws SQLException { throw notSupported(); }
	@Override public InputStream getUnicodeStream(int p0) throws SQLException { throw notSupported(); }
	@Override public void insertRow() throws SQLException { throw notSupported(); }
	@Override public boolean last() throws SQLException { throw notSupported(); }
	@Override public void moveToCurrentRow() throws SQLException { throw notSupported(); }
	@Override public void moveToInsertRow() throws SQLException { throw notSupported(); }
	@Override public void refreshRow() throws SQLException { throw notSupported(); }
	@Override public boolean relative(int p0) throws SQLException { throw notSupported(); }
	@Override public boolean rowDeleted() throws SQLException { throw notSupported(); }
	@Override public boolean rowInserted() throws SQLException { throw notSupported(); }
	@Override public boolean rowUpdated() throws SQLException { throw notSupported(); }
	@Override public void updateArray(String p0, Array p1) throws SQLException { throw notSupported(); }
	@Override public void updateArray(int p0, Array p1) throws SQLException { throw notSupported(); }
	@Override public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException { throw notSupported(); }
	@Override public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateAsciiStream(String p0, InputStream p1) throws SQLException { throw notSupported(); }
	@Override public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException { throw notSupported(); }
	@Override public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateAsciiStream(int p0, InputStream p1) throws SQLException { throw notSupported(); }
	@Override public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException { throw notSupported(); }
	@Override public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException { throw notSupported(); }
	@Override public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException { throw notSupported(); }
	@Override public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateBinaryStream(String p0, InputStream p1) throws SQLException { throw notSupported(); }
	@Override public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException { throw notSupported(); }
	@Override public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateBinaryStream(int p0, InputStream p1) throws SQLException { throw notSupported(); }
	@Override public void updateBlob(String p0, InputStream p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateBlob(String p0, InputStream p1) throws SQLException { throw notSupported(); }
	@Override public void updateBlob(String p0, Blob p1) throws SQLException { throw notSupported(); }
	@Override public void updateBlob(int p0, InputStream p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateBlob(int p0, InputStream p1) throws SQLException { throw notSupported(); }
	@Override public void updateBlob(int p0, Blob p1) throws SQLException { throw notSupported(); }
	@Override public void updateBoolean(String p0, boolean p1) throws SQLException { throw notSupported(); }
	@Override public void updateBoolean(int p0, boolean p1) throws SQLException { throw notSupported(); }
	@Override public void updateByte(String p0, byte p1) throws SQLException { throw notSupported(); }
	@Override public void updateByte(int p0, byte p1) throws SQLException { throw notSupported(); }
	@Override public void updateBytes(String p0, byte[] p1) throws SQLException { throw notSupported(); }
	@Override public void updateBytes(int p0, byte[] p1) throws SQLException { throw notSupported(); }
	@Override public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException { throw notSupported(); }
	@Override public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateCharacterStream(String p0, Reader p1) throws SQLException { throw notSupported(); }
	@Override public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException { throw notSupported(); }
	@Override public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateCharacterStream(int p0, Reader p1) throws SQLException { throw notSupported(); }
	@Override public void updateClob(String p0, Reader p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateClob(String p0, Reader p1) throws SQLException { throw notSupported(); }
	@Override public void updateClob(String p0, Clob p1) throws SQLException { throw notSupported(); }
	@Override public void updateClob(int p0, Reader p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateClob(int p0, Reader p1) throws SQLException { throw notSupported(); }
	@Override public void updateClob(int p0, Clob p1) throws SQLException { throw notSupported(); }
	@Override public void updateDate(String p0, Date p1) throws SQLException { throw notSupported(); }
	@Override public void updateDate(int p0, Date p1) throws SQLException { throw notSupported(); }
	@Override public void updateDouble(String p0, double p1) throws SQLException { throw notSupported(); }
	@Override public void updateDouble(int p0, double p1) throws SQLException { throw notSupported(); }
	@Override public void updateFloat(String p0, float p1) throws SQLException { throw notSupported(); }
	@Override public void updateFloat(int p0, float p1) throws SQLException { throw notSupported(); }
	@Override public void updateInt(String p0, int p1) throws SQLException { throw notSupported(); }
	@Override public void updateInt(int p0, int p1) throws SQLException { throw notSupported(); }
	@Override public void updateLong(String p0, long p1) throws SQLException { throw notSupported(); }
	@Override public void updateLong(int p0, long p1) throws SQLException { throw notSupported(); }
	@Override public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateNCharacterStream(String p0, Reader p1) throws SQLException { throw notSupported(); }
	@Override public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateNCharacterStream(int p0, Reader p1) throws SQLException { throw notSupported(); }
	@Override public void updateNClob(String p0, Reader p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateNClob(String p0, Reader p1) throws SQLException { throw notSupported(); }
	@Override public void updateNClob(String p0, NClob p1) throws SQLException { throw notSupported(); }
	@Override public void updateNClob(int p0, Reader p1, long p2) throws SQLException { throw notSupported(); }
	@Override public void updateNClob(int p0, Reader p1) throws SQLException { throw notSupported(); }
	@Override public void updateNClob(int p0, NClob p1) throws SQLException { throw notSupported(); }
	@Override public void updateNString(String p0, String p1) throws SQLException { throw notSupported(); }
	@Override public void updateNString(int p0, String p1) throws SQLException { throw notSupported(); }
	@Override public void updateNull(String p0) throws SQLException { throw notSupported(); }
	@Override public void updateNull(int p0) throws SQLException { throw notSupported(); }
	@Override public void updateObject(String p0, Object p1, int p2) throws SQLException { throw notSupported(); }
	@Override public void updateObject(String p0, Object p1) throws SQLException { throw notSupported(); }
	@Override public void updateObject(int p0, Object p1, int p2) throws SQLException { throw notSupported(); }
	@Override public void updateObject(int p0, Object p1) throws SQLException { throw notSupported(); }
	@Override public void updateRef(String p0, Ref p1) throws SQLException { throw notSupported(); }
	@Override public void updateRef(int p0, Ref p1) throws SQLException { throw notSupported(); }
	@Override public void updateRow() throws SQLException { throw notSupported(); }
	@Override public void updateRowId(String p0, RowId p1) throws SQLException { throw notSupported(); }
	@Override public void updateRowId(int p0, RowId p1) throws SQLException { throw notSupported(); }
	@Override public void updateSQLXML(String p0, SQLXML p1) throws SQLException { throw notSupported(); }
	@Override public void updateSQLXML(int p0, SQLXML p1) throws SQLException { throw notSupported(); }
	@Override public void updateShort(String p0, short p1) throws SQLException { throw notSupported(); }
	@Override public void updateShort(int p0, short p1) throws SQLException { throw notSupported(); }
	@Override public void updateString(String p0, String p1) throws SQLException { throw notSupported(); }
	@Override public void updateString(int p0, String p1) throws SQLException { throw notSupported(); }
	@Override public void updateTime(String p0, Time p1) throws SQLException { throw notSupported(); }
	@Override public void updateTime(int p0, Time p1) throws SQLException { throw notSupported(); }
	@Override public void updateTimestamp(String p0, Timestamp p1) throws SQLException { throw notSupported(); }
	@Override public void updateTimestamp(int p0, Timestamp p1) throws SQLException { throw notSupported(); }
	@Override public Date getDate(int column, Calendar cal) throws SQLException { return getDate(column); }
	@Override public Date getDate(String label, Calendar cal) throws SQLException { return getDate(label); }
	@Override public Time getTime(int column, Calendar cal) throws SQLException { return getTime(column); }
	@Override public Time getTime(String label, Calendar cal) throws SQLException { return getTime(label); }
	@Override public Timestamp getTimestamp(int column, Calendar cal) throws SQLException { return getTimestamp(column); }
	@Override public Timestamp getTimestamp(String label, Calendar cal) throws SQLException { return getTimestamp(label); }
	@Override public Object getObject(int column, Map<String, Class<?>> map) throws SQLException { return getObject(column); }
	@Override public Object getObject(String label, Map<String, Class<?>> map) throws SQLException { return getObject(label); }
}
