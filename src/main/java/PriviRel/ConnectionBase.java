/*
 * Holds the open/closed state, auto-commit flag, URL, driver and client properties of a JDBC
 * connection whose settings come from a shared ConnectionContext; subclasses supply the
 * statements, result sets and result metadata. Closing only sets a flag, which checkOpen turns
 * into a SQLException for getMetaData, commit and rollback. Transactions, catalogs and schemas are
 * not kept: their setters leave state as it is and their getters give fixed answers. The shorter
 * createStatement overloads all end in the abstract three-argument one, with forward-only,
 * read-only and the reported holdability as defaults.
 */
package PriviRel;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection over a connection context. What the driver does not support throws
 * SQLFeatureNotSupportedException.
 */
public abstract class ConnectionBase implements Connection, JdbcWrapper {
	/**
	 * Shared with any other connection built on the same context; read here for the ReadOnly and
	 * Timeout settings.
	 */
	protected final ConnectionContext context;
	/**
	 * Set by close and abort and never cleared, so a closed connection stays closed.
	 */
	private boolean closed;
	/**
	 * Only recorded and returned: commit and rollback do not look at it.
	 */
	private boolean autoCommit = true;
	private String url;
	private Driver driver;
	/**
	 * Starts empty so client-info calls work before setDriver; afterwards it is the very
	 * Properties object the driver passed, and setClientInfo writes into that object.
	 */
	private Properties info = new Properties();

	protected ConnectionBase(ConnectionContext context) {
		this.context = context;
	}

	public ConnectionContext getContext() {
		return context;
	}

	/**
	 * The driver that made this connection, and the caller's properties under lower-case names as
	 * it handed them on.
	 */
	public void setDriver(Driver driver, Properties info) {
		this.driver = driver;
		this.info = info;
	}

	public Driver getDriver() {
		return driver;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Guards only the methods that call it; the others still answer after close.
	 */
	protected void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("The connection is closed.");
		}
	}

	/**
	 * The driver's result set over rows; procedure is true for the result of a stored procedure.
	 */
	public abstract java.sql.ResultSet createResultSet(RowSource rows, boolean procedure) throws SQLException;

	/**
	 * The driver's description of result columns.
	 */
	public abstract java.sql.ResultSetMetaData createMetaData(ColumnInfo[] columns, Statement2 statement) throws SQLException;

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		// A new proxy on each call; its getDriverMajorVersion and getDriverMinorVersion need
		// setDriver to have run first.
		return ConnectionMetaData.create(this);
	}

	@Override
	public void close() throws SQLException {
		closed = true;
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		// The timeout is not used; validity is only the closed flag.
		return !closed;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		this.autoCommit = autoCommit;
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return autoCommit;
	}

	/** Every statement is sent as it runs, so there is nothing held back to commit or roll back. */
	@Override
	public void commit() throws SQLException {
		checkOpen();
	}

	@Override
	public void rollback() throws SQLException {
		checkOpen();
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		// Follows the ReadOnly setting of the context, false when unset; setReadOnly below leaves
		// it as it is.
		return StringUtil.toBoolean(context.getProperty("readonly"), false);
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
	}

	@Override
	public String getCatalog() throws SQLException {
		return null;
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
	}

	@Override
	public String getSchema() throws SQLException {
		return null;
	}

	@Override
	public void setSchema(String schema) throws SQLException {
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		// Matches the metadata, which also reports TRANSACTION_NONE and no transaction support.
		return Connection.TRANSACTION_NONE;
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException {
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		// A copy, so changes the caller makes to it do not reach the connection's properties.
		return (Properties) info.clone();
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return info.getProperty(name);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		info.setProperty(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		// Merges: names already set and absent from the argument keep their values.
		info.putAll(properties);
	}

	@Override
	public int getHoldability() throws SQLException {
		return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		// Timeout is read in seconds and returned in milliseconds, e.g. "30" gives 30000; 0 is the
		// default.
		return 1000 * StringUtil.toInt(context.getProperty("timeout"), 0);
	}


	@Override
	public String nativeSQL(String sql) throws SQLException {
		return sql;
	}

	/**
	 * The one way every unsupported method below builds its error.
	 */
	static SQLFeatureNotSupportedException notSupported() {
		return new SQLFeatureNotSupportedException("Not supported.");
	}

	@Override
	public Statement createStatement() throws SQLException {
		// Forward-only, read-only cursors; holdability is then filled in from getHoldability.
		return createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public Statement createStatement(int type, int concurrency) throws SQLException {
		return createStatement(type, concurrency, getHoldability());
	}

	@Override
	public abstract Statement createStatement(int type, int concurrency, int holdability) throws SQLException;

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException { throw notSupported(); }
	@Override
	public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { throw notSupported(); }
	@Override
	public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { throw notSupported(); }
	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw notSupported(); }
	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw notSupported(); }
	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw notSupported(); }
	@Override
	public CallableStatement prepareCall(String sql) throws SQLException { throw notSupported(); }
	@Override
	public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw notSupported(); }
	@Override
	public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw notSupported(); }
	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException { throw notSupported(); }
	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw notSupported(); }
	@Override
	public Savepoint setSavepoint() throws SQLException { throw notSupported(); }
	@Override
	public Savepoint setSavepoint(String name) throws SQLException { throw notSupported(); }
	@Override
	public void rollback(Savepoint savepoint) throws SQLException { throw notSupported(); }
	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw notSupported(); }
	@Override
	public Clob createClob() throws SQLException { throw notSupported(); }
	@Override
	public Blob createBlob() throws SQLException { throw notSupported(); }
	@Override
	public NClob createNClob() throws SQLException { throw notSupported(); }
	@Override
	public SQLXML createSQLXML() throws SQLException { throw notSupported(); }
	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw notSupported(); }
	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw notSupported(); }
	/**
	 * The executor is not used; the connection is closed at once on the calling thread.
	 */
	@Override
	public void abort(Executor executor) throws SQLException { close(); }
	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw notSupported(); }
}
