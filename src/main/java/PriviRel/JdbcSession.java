package PriviRel;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A session on a database reached through JDBC, such as the cache and status databases. Statements
 * come parsed in the driver's dialect and are sent in the database's own, written by SqlDialects
 * for the dialect the JDBC URL names (jdbc:derby:... is "derby"). Bound values go to the written
 * parameters in order: an @name takes the value of that name, a ? the next value by place.
 */
public class JdbcSession implements ParserSessionContext {
	private final String driverName;
	private final String url;
	protected java.sql.Connection connection;

	public JdbcSession(String driverName, String url) {
		this.driverName = driverName;
		this.url = url;
	}

	/**
	 * The dialect name: the part of the URL after "jdbc:", up to the next colon.
	 */
	public String getDialect() {
		String rest = url.substring(url.indexOf(':') + 1);
		return rest.substring(0, rest.indexOf(':'));
	}

	@Override
	public void open() throws Exception {
		if (connection == null) {
			if (!StringUtil.isNullOrEmpty(driverName)) {
				Class.forName(driverName);
			}
			connection = DriverManager.getConnection(url);
		}
	}

	@Override
	public void close() throws Exception {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	@Override
	public boolean isClosed() throws Exception {
		return connection == null || connection.isClosed();
	}

	@Override
	public PreparedQuery createQueryObject(QueryRequest request) throws Exception {
		return new PreparedQueryImpl(null, request);
	}

	/**
	 * Rows for a query, an UpdateCount for any other statement. A statement given as text only is
	 * parsed first. Each bound value is converted to its type before it is sent.
	 */
	@Override
	public ResultSet2 executeWithCache(PreparedQuery query, BoundValueList parameters, int maxRows) throws Exception {
		SqlStatement statement = query.getRequest().getStatement();
		if (statement.getParsedStatement() == null && statement.parseError == null) {
			statement = SqlStatement.parse(statement.getText());
		}
		if (statement.parseError != null) {
			throw statement.parseError;
		}
		open();
		Statement2 parsed = statement.getParsedStatement();
		try (PreparedStatement ps = connection.prepareStatement(toStoreSql(parsed))) {
			int place = 0;
			int index = 1;
			for (DateFormatSpec p : parsed.getParameters()) {
				BoundValue value = p.getName().equals("?")
						? (parameters != null && place < parameters.size() ? parameters.get(place++) : null)
						: (parameters == null ? null : parameters.find(p.getName()));
				if (value == null) {
					throw new SqlException("JdbcSession", "No value is given for the parameter " + p.getName() + ".");
				}
				bind(ps, index++, value);
			}
			if (maxRows > 0) {
				ps.setMaxRows(maxRows);
			}
			if (!ps.execute()) {
				return new UpdateCount(ps.getUpdateCount());
			}
			try (ResultSet rs = ps.getResultSet()) {
				return read(rs);
			}
		}
	}

	/**
	 * The statement as the database takes it: written in its dialect.
	 */
	protected String toStoreSql(Statement2 statement) throws Exception {
		return SqlDialects.forName(getDialect()).toSql(statement);
	}

	private static void bind(PreparedStatement ps, int place, BoundValue value) throws Exception {
		Object v = value.getValue();
		int type = value.getType();
		if (v == null) {
			ps.setNull(place, type);
		} else if (v instanceof Boolean && type != Types.BOOLEAN && type != Types.BIT) {
			ps.setObject(place, Conversions.convert((Boolean) v ? 1 : 0, type));
		} else {
			ps.setObject(place, Conversions.convert(v, type));
		}
	}

	private ResultSet2 read(ResultSet rs) throws Exception {
		ResultSetMetaData meta = rs.getMetaData();
		ColumnInfo[] columns = new ColumnInfo[meta.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new ColumnInfoImpl(i, null, meta.getSchemaName(i + 1), meta.getTableName(i + 1), meta.getTableName(i + 1), meta.getColumnName(i + 1),
					meta.getColumnLabel(i + 1), meta.getColumnType(i + 1), 0, meta.getColumnDisplaySize(i + 1), meta.getPrecision(i + 1), meta.getScale(i + 1),
					false, false, true, meta.isNullable(i + 1) != ResultSetMetaData.columnNoNulls, false, false, false, null, null, null);
		}
		Vector<Vector> rows = new Vector<Vector>();
		while (rs.next()) {
			Vector<Object> row = new Vector<Object>();
			for (int i = 0; i < columns.length; i++) {
				row.add(rs.getObject(i + 1));
			}
			rows.add(row);
		}
		return new ResultBuilder(this, null).load(columns, rows);
	}

	@Override
	public boolean isAutoCommit() throws Exception {
		return connection.getAutoCommit();
	}

	@Override
	public void setAutoCommit(boolean value) throws Exception {
		connection.setAutoCommit(value);
	}

	@Override
	public void commit() throws Exception {
		connection.commit();
	}

	@Override
	public void rollback() throws Exception {
		connection.rollback();
	}

	/**
	 * The columns of a table, found by name as the database holds it; none when there is no such
	 * table.
	 */
	@Override
	public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		try (ResultSet rs = connection.getMetaData().getColumns(catalog, schema, table, column == null ? "%" : column)) {
			while (rs.next()) {
				columns.add(new Column(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE")));
			}
		}
		return columns.toArray(new ColumnInfo[0]);
	}

	@Override
	public Hashtable getOptions() {
		return new Hashtable();
	}

	/**
	 * A database reached through JDBC runs every statement.
	 */
	@Override
	public ServerContext getServerContext() {
		return new ServerContext();
	}

	@Override
	public void setMode(int mode) {
	}
}
