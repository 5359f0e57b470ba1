/*
 * Adapts a RowSource to java.sql.ResultSet. The cursor methods move the source and track a
 * position of their own. Each typed getter goes through one private lookup that checks the state,
 * turns the JDBC column number into a zero-based ordinal and asks the source for the value already
 * converted to a java.sql.Types code. The column descriptions are read once in the constructor and
 * reused for range checks, label lookup and metadata. A value can be read only after next or
 * absolute has put the cursor on a row, and not after close.
 */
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
 * to the type the getter asks for; what the driver does not support throws
 * SQLFeatureNotSupportedException.
 */
public class ResultSetBase implements ResultSet, JdbcWrapper {
	/** The SQL type whose getter gives each class getObject(column, type) converts to. */
	private static final Map<Class<?>, Integer> GETTER_TYPES = Map.of(String.class, Types.VARCHAR, Integer.class, Types.INTEGER, Long.class,
			Types.BIGINT, Double.class, Types.DOUBLE, BigDecimal.class, Types.DECIMAL, Boolean.class, Types.BOOLEAN, Date.class, Types.DATE,
			Timestamp.class, Types.TIMESTAMP);
	/**
	 * The source that supplies rows and values. Every cursor move, value read and row count goes
	 * to it, and close closes it.
	 */
	protected final RowSource rows;
	/**
	 * Used only by getMetaData to build the metadata.
	 */
	protected final ConnectionBase connection;
	/**
	 * Null until setStatement is called; getStatement returns it as set.
	 */
	private Statement statement;
	/**
	 * Cached column descriptions, read once in the constructor. Their length bounds the valid
	 * column numbers from 1 to columns.length, and entry i describes JDBC column i + 1.
	 */
	private ColumnInfo[] columns;
	/**
	 * Set by the first close and never cleared. checkOpen then rejects reads and moves, while the
	 * position and status getters still answer.
	 */
	private boolean closed;
	/**
	 * Whether the last successful value lookup returned null; a failed lookup leaves it unchanged.
	 * It is needed because the primitive getters return 0 or false for null. Moving the cursor
	 * does not reset it.
	 */
	private boolean lastWasNull;
	/**
	 * Cursor position: 0 before the first row, a positive one-based row number while on a row, and
	 * -1 once a move fails. For example, next, next, next over two rows gives 1, 2, then -1.
	 */
	private int row;
	/**
	 * Only stored and returned; it is not passed on to the row source.
	 */
	private int fetchSize;

	/**
	 * Reads the column descriptions up front, so a failure to get them surfaces here as an
	 * SQLException rather than at the first getter.
	 */
	public ResultSetBase(RowSource rows, ConnectionBase connection) throws SQLException {
		this.rows = rows;
		this.connection = connection;
		try {
			this.columns = rows.getColumns();
		} catch (Exception e) {
			// Exceptions from the source are turned into SQLException by SqlErrors.toSql, the same
			// conversion next, previous, absolute, close, isLast and the value lookup use.
			throw SqlErrors.toSql(e);
		}
	}

	/** The statement that made this result. */
	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	/**
	 * Guards next, previous, absolute, getMetaData and every value read. close does not call it,
	 * so closing twice is allowed.
	 */
	private void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("The result set is closed.");
		}
	}

	/**
	 * The value of a JDBC column number, converted to a java.sql.Types code.
	 */
	private Object value(int column, int type) throws SQLException {
		// The closed check comes first, so a closed result reports that it is closed before any
		// bad column number or cursor position is reported.
		checkOpen();
		// JDBC numbers columns from 1, so 0 and any number past the last column are rejected here,
		// before the source is touched.
		if (column < 1 || column > columns.length) {
			throw new SQLException("Column index out of range: " + column);
		}
		// Both 0 (before the first row) and -1 (after the last) fail this check, so values can be
		// read only after a successful next or absolute.
		if (row < 1) {
			throw new SQLException("The cursor is not on a row.");
		}
		try {
			// The source does the conversion to the requested code. The JDBC number is shifted to
			// an ordinal, so column 3 is read as ordinal 2.
			Object value = rows.getTypedValue(column - 1, type);
			// Recorded only after the lookup succeeds, so wasNull reflects the last value actually
			// read.
			lastWasNull = value == null;
			return value;
		} catch (Exception e) {
			throw SqlErrors.toSql(e);
		}
	}

	/**
	 * Advances the source. On success the position goes up by one. When the source has no more
	 * rows, the position becomes -1, so isAfterLast is true and getRow reports 0.
	 */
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

	/**
	 * Moves the source back. On success the position drops by one. On failure it becomes 0, the
	 * before-first state that isBeforeFirst reports.
	 */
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

	/**
	 * Moves the source through RowSource.moveTo and takes the requested position as the new row
	 * number when the move succeeds. For example, absolute(5) leaves getRow at 5, while a failed
	 * move puts the cursor at -1, after the last row.
	 */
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

	/**
	 * Marks the result closed before closing the source, so a second call does nothing even when
	 * the first close threw.
	 */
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

	/**
	 * Reports the null flag of the most recent value read, whichever getter read it.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		return lastWasNull;
	}

	/**
	 * Builds the metadata through the connection from the cached column descriptions rather than
	 * asking the source again.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return connection.createMetaData(columns, null);
	}

	/** Column labels are matched ignoring case, first by alias, then by name. */
	@Override
	public int findColumn(String label) throws SQLException {
		// Two passes: an alias match anywhere wins over a name match. For columns (name ID, alias
		// X) and (name X), the label x returns 1 from the first pass. Within a pass, the
		// lowest-numbered column wins when labels repeat.
		for (int i = 0; i < columns.length; i++) {
			if (label.equalsIgnoreCase(columns[i].getColumnAlias())) {
				return i + 1;
			}
		}
		// Reached only when no alias matched. The result i + 1 gives the one-based JDBC number.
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

	/**
	 * No warnings are ever collected, so this always returns null and clearWarnings has nothing to
	 * clear.
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException {
	}

	/**
	 * Type, concurrency and holdability are fixed values that do not depend on the source.
	 */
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

	/**
	 * The direction is fixed as forward; setFetchDirection accepts any value and ignores it.
	 */
	@Override
	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
	}

	/**
	 * Clamps -1 (after the last row) to 0, so getRow gives 0 both before the first row and after
	 * the last.
	 */
	@Override
	public int getRow() throws SQLException {
		return Math.max(row, 0);
	}

	/**
	 * The position checks read only the tracked row number, without asking the source. On an empty
	 * source, isBeforeFirst is true until the first next, and isAfterLast is true after it.
	 */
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

	/**
	 * Unlike the other position checks, this one asks the source for its row count. On the third
	 * of three rows, row is 3 and getRowCount gives 3, so the result is true. Before the first row
	 * or after the last, row is not positive and the source is not asked.
	 */
	@Override
	public boolean isLast() throws SQLException {
		try {
			return row > 0 && row == rows.getRowCount();
		} catch (Exception e) {
			throw SqlErrors.toSql(e);
		}
	}


	/**
	 * The reference getters return null for SQL NULL. The primitive getters below map null to 0 or
	 * false and leave the difference to wasNull.
	 */
	@Override
	public String getString(int column) throws SQLException {
		return (String) value(column, Types.VARCHAR);
	}

	/**
	 * Delegates to getString, so national strings use the same VARCHAR conversion.
	 */
	@Override
	public String getNString(int column) throws SQLException {
		return getString(column);
	}

	/**
	 * A null value reads as false.
	 */
	@Override
	public boolean getBoolean(int column) throws SQLException {
		Object v = value(column, Types.BOOLEAN);
		return v != null && (Boolean) v;
	}

	/**
	 * Reads through getInt and narrows with a cast, so out-of-range values wrap: 300 becomes 44,
	 * and null becomes 0.
	 */
	@Override
	public byte getByte(int column) throws SQLException {
		return (byte) getInt(column);
	}

	/**
	 * Narrows the int result the same way, so 70000 becomes 4464.
	 */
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

	/**
	 * Narrows the double result, so precision beyond float is lost; null gives 0.
	 */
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

	/**
	 * Rounds the DECIMAL value half up to the requested scale. For example, 2.345 gives 2.35 at
	 * scale 2 and 2 at scale 0; null stays null.
	 */
	@Override
	public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
		BigDecimal v = getBigDecimal(column);
		return v == null ? null : v.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	/**
	 * A byte array comes back as read. Any other value is turned into its string form and encoded
	 * as UTF-8, so the number 12 gives the two bytes of the text 12.
	 */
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

	/**
	 * Reads with the data type declared in the column's description, so the value comes back in
	 * the column's own type.
	 */
	@Override
	public Object getObject(int column) throws SQLException {
		return value(column, columns[column - 1].getDataType());
	}

	/**
	 * Reads in the declared type first and returns the value directly if it is null or already of
	 * the requested class. LocalDate and LocalDateTime are served through getDate and
	 * getTimestamp. Otherwise the value is read a second time in the code GETTER_TYPES gives for
	 * the class. For example, a column declared INTEGER asked for as String.class is read again as
	 * VARCHAR.
	 */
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
		// The lookup is by exact class, so any class not listed in GETTER_TYPES ends in the
		// exception below.
		Integer sqlType = GETTER_TYPES.get(type);
		if (sqlType == null) {
			throw new SQLException("A column cannot be read as " + type.getName() + ".");
		}
		return type.cast(value(column, sqlType));
	}

	/**
	 * Each label form resolves the label with findColumn and then runs the numbered getter, so
	 * label lookups follow findColumn's alias-before-name rule.
	 */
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

	/**
	 * Each operation from here through updateTimestamp throws the exception
	 * ConnectionBase.notSupported builds. This includes the cursor moves first, last, beforeFirst,
	 * afterLast and relative, and every update method.
	 */
	@Override public void afterLast() throws SQLException { throw notSupported(); }
	@Override public void beforeFirst() throws SQLException { throw notSupported(); }
	@Override public void cancelRowUpdates() throws SQLException { throw notSupported(); }
	@Override public void deleteRow() throws SQLException { throw notSupported(); }
	@Override public boolean first() throws SQLException { throw notSupported(); }
	@Override public Array getArray(String label) throws SQLException { throw notSupported(); }
	@Override public Array getArray(int column) throws SQLException { throw notSupported(); }
	@Override public InputStream getAsciiStream(String label) throws SQLException { throw notSupported(); }
	@Override public InputStream getAsciiStream(int column) throws SQLException { throw notSupported(); }
	@Override public InputStream getBinaryStream(String label) throws SQLException { throw notSupported(); }
	@Override public InputStream getBinaryStream(int column) throws SQLException { throw notSupported(); }
	@Override public Blob getBlob(String label) throws SQLException { throw notSupported(); }
	@Override public Blob getBlob(int column) throws SQLException { throw notSupported(); }
	@Override public Reader getCharacterStream(String label) throws SQLException { throw notSupported(); }
	@Override public Reader getCharacterStream(int column) throws SQLException { throw notSupported(); }
	@Override public Clob getClob(String label) throws SQLException { throw notSupported(); }
	@Override public Clob getClob(int column) throws SQLException { throw notSupported(); }
	@Override public String getCursorName() throws SQLException { throw notSupported(); }
	@Override public Reader getNCharacterStream(String label) throws SQLException { throw notSupported(); }
	@Override public Reader getNCharacterStream(int column) throws SQLException { throw notSupported(); }
	@Override public NClob getNClob(String label) throws SQLException { throw notSupported(); }
	@Override public NClob getNClob(int column) throws SQLException { throw notSupported(); }
	@Override public Ref getRef(String label) throws SQLException { throw notSupported(); }
	@Override public Ref getRef(int column) throws SQLException { throw notSupported(); }
	@Override public RowId getRowId(String label) throws SQLException { throw notSupported(); }
	@Override public RowId getRowId(int column) throws SQLException { throw notSupported(); }
	@Override public SQLXML getSQLXML(String label) throws SQLException { throw notSupported(); }
	@Override public SQLXML getSQLXML(int column) throws SQLException { throw notSupported(); }
	@Override public URL getURL(String label) throws SQLException { throw notSupported(); }
	@Override public URL getURL(int column) throws SQLException { throw notSupported(); }
	@Override public InputStream getUnicodeStream(String label) throws SQLException { throw notSupported(); }
	@Override public InputStream getUnicodeStream(int column) throws SQLException { throw notSupported(); }
	@Override public void insertRow() throws SQLException { throw notSupported(); }
	@Override public boolean last() throws SQLException { throw notSupported(); }
	@Override public void moveToCurrentRow() throws SQLException { throw notSupported(); }
	@Override public void moveToInsertRow() throws SQLException { throw notSupported(); }
	@Override public void refreshRow() throws SQLException { throw notSupported(); }
	@Override public boolean relative(int rows) throws SQLException { throw notSupported(); }
	@Override public boolean rowDeleted() throws SQLException { throw notSupported(); }
	@Override public boolean rowInserted() throws SQLException { throw notSupported(); }
	@Override public boolean rowUpdated() throws SQLException { throw notSupported(); }
	@Override public void updateArray(String label, Array x) throws SQLException { throw notSupported(); }
	@Override public void updateArray(int column, Array x) throws SQLException { throw notSupported(); }
	@Override public void updateAsciiStream(String label, InputStream x, int length) throws SQLException { throw notSupported(); }
	@Override public void updateAsciiStream(String label, InputStream x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateAsciiStream(String label, InputStream x) throws SQLException { throw notSupported(); }
	@Override public void updateAsciiStream(int column, InputStream x, int length) throws SQLException { throw notSupported(); }
	@Override public void updateAsciiStream(int column, InputStream x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateAsciiStream(int column, InputStream x) throws SQLException { throw notSupported(); }
	@Override public void updateBigDecimal(String label, BigDecimal x) throws SQLException { throw notSupported(); }
	@Override public void updateBigDecimal(int column, BigDecimal x) throws SQLException { throw notSupported(); }
	@Override public void updateBinaryStream(String label, InputStream x, int length) throws SQLException { throw notSupported(); }
	@Override public void updateBinaryStream(String label, InputStream x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateBinaryStream(String label, InputStream x) throws SQLException { throw notSupported(); }
	@Override public void updateBinaryStream(int column, InputStream x, int length) throws SQLException { throw notSupported(); }
	@Override public void updateBinaryStream(int column, InputStream x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateBinaryStream(int column, InputStream x) throws SQLException { throw notSupported(); }
	@Override public void updateBlob(String label, InputStream x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateBlob(String label, InputStream x) throws SQLException { throw notSupported(); }
	@Override public void updateBlob(String label, Blob x) throws SQLException { throw notSupported(); }
	@Override public void updateBlob(int column, InputStream x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateBlob(int column, InputStream x) throws SQLException { throw notSupported(); }
	@Override public void updateBlob(int column, Blob x) throws SQLException { throw notSupported(); }
	@Override public void updateBoolean(String label, boolean x) throws SQLException { throw notSupported(); }
	@Override public void updateBoolean(int column, boolean x) throws SQLException { throw notSupported(); }
	@Override public void updateByte(String label, byte x) throws SQLException { throw notSupported(); }
	@Override public void updateByte(int column, byte x) throws SQLException { throw notSupported(); }
	@Override public void updateBytes(String label, byte[] x) throws SQLException { throw notSupported(); }
	@Override public void updateBytes(int column, byte[] x) throws SQLException { throw notSupported(); }
	@Override public void updateCharacterStream(String label, Reader x, int length) throws SQLException { throw notSupported(); }
	@Override public void updateCharacterStream(String label, Reader x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateCharacterStream(String label, Reader x) throws SQLException { throw notSupported(); }
	@Override public void updateCharacterStream(int column, Reader x, int length) throws SQLException { throw notSupported(); }
	@Override public void updateCharacterStream(int column, Reader x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateCharacterStream(int column, Reader x) throws SQLException { throw notSupported(); }
	@Override public void updateClob(String label, Reader x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateClob(String label, Reader x) throws SQLException { throw notSupported(); }
	@Override public void updateClob(String label, Clob x) throws SQLException { throw notSupported(); }
	@Override public void updateClob(int column, Reader x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateClob(int column, Reader x) throws SQLException { throw notSupported(); }
	@Override public void updateClob(int column, Clob x) throws SQLException { throw notSupported(); }
	@Override public void updateDate(String label, Date x) throws SQLException { throw notSupported(); }
	@Override public void updateDate(int column, Date x) throws SQLException { throw notSupported(); }
	@Override public void updateDouble(String label, double x) throws SQLException { throw notSupported(); }
	@Override public void updateDouble(int column, double x) throws SQLException { throw notSupported(); }
	@Override public void updateFloat(String label, float x) throws SQLException { throw notSupported(); }
	@Override public void updateFloat(int column, float x) throws SQLException { throw notSupported(); }
	@Override public void updateInt(String label, int x) throws SQLException { throw notSupported(); }
	@Override public void updateInt(int column, int x) throws SQLException { throw notSupported(); }
	@Override public void updateLong(String label, long x) throws SQLException { throw notSupported(); }
	@Override public void updateLong(int column, long x) throws SQLException { throw notSupported(); }
	@Override public void updateNCharacterStream(String label, Reader x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateNCharacterStream(String label, Reader x) throws SQLException { throw notSupported(); }
	@Override public void updateNCharacterStream(int column, Reader x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateNCharacterStream(int column, Reader x) throws SQLException { throw notSupported(); }
	@Override public void updateNClob(String label, Reader x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateNClob(String label, Reader x) throws SQLException { throw notSupported(); }
	@Override public void updateNClob(String label, NClob x) throws SQLException { throw notSupported(); }
	@Override public void updateNClob(int column, Reader x, long length) throws SQLException { throw notSupported(); }
	@Override public void updateNClob(int column, Reader x) throws SQLException { throw notSupported(); }
	@Override public void updateNClob(int column, NClob x) throws SQLException { throw notSupported(); }
	@Override public void updateNString(String label, String x) throws SQLException { throw notSupported(); }
	@Override public void updateNString(int column, String x) throws SQLException { throw notSupported(); }
	@Override public void updateNull(String label) throws SQLException { throw notSupported(); }
	@Override public void updateNull(int column) throws SQLException { throw notSupported(); }
	@Override public void updateObject(String label, Object x, int scaleOrLength) throws SQLException { throw notSupported(); }
	@Override public void updateObject(String label, Object x) throws SQLException { throw notSupported(); }
	@Override public void updateObject(int column, Object x, int scaleOrLength) throws SQLException { throw notSupported(); }
	@Override public void updateObject(int column, Object x) throws SQLException { throw notSupported(); }
	@Override public void updateRef(String label, Ref x) throws SQLException { throw notSupported(); }
	@Override public void updateRef(int column, Ref x) throws SQLException { throw notSupported(); }
	@Override public void updateRow() throws SQLException { throw notSupported(); }
	@Override public void updateRowId(String label, RowId x) throws SQLException { throw notSupported(); }
	@Override public void updateRowId(int column, RowId x) throws SQLException { throw notSupported(); }
	@Override public void updateSQLXML(String label, SQLXML x) throws SQLException { throw notSupported(); }
	@Override public void updateSQLXML(int column, SQLXML x) throws SQLException { throw notSupported(); }
	@Override public void updateShort(String label, short x) throws SQLException { throw notSupported(); }
	@Override public void updateShort(int column, short x) throws SQLException { throw notSupported(); }
	@Override public void updateString(String label, String x) throws SQLException { throw notSupported(); }
	@Override public void updateString(int column, String x) throws SQLException { throw notSupported(); }
	@Override public void updateTime(String label, Time x) throws SQLException { throw notSupported(); }
	@Override public void updateTime(int column, Time x) throws SQLException { throw notSupported(); }
	@Override public void updateTimestamp(String label, Timestamp x) throws SQLException { throw notSupported(); }
	@Override public void updateTimestamp(int column, Timestamp x) throws SQLException { throw notSupported(); }
	/**
	 * The Calendar argument is ignored; these return the same values as the getters without it.
	 */
	@Override public Date getDate(int column, Calendar cal) throws SQLException { return getDate(column); }
	@Override public Date getDate(String label, Calendar cal) throws SQLException { return getDate(label); }
	@Override public Time getTime(int column, Calendar cal) throws SQLException { return getTime(column); }
	@Override public Time getTime(String label, Calendar cal) throws SQLException { return getTime(label); }
	@Override public Timestamp getTimestamp(int column, Calendar cal) throws SQLException { return getTimestamp(column); }
	@Override public Timestamp getTimestamp(String label, Calendar cal) throws SQLException { return getTimestamp(label); }
	/**
	 * The type map is ignored, and the column is read as getObject reads it.
	 */
	@Override public Object getObject(int column, Map<String, Class<?>> map) throws SQLException { return getObject(column); }
	@Override public Object getObject(String label, Map<String, Class<?>> map) throws SQLException { return getObject(label); }
}
