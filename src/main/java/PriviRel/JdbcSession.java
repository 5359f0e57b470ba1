package PriviRel;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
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
	private java.sql.Connection connection;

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
		return connection == null;
	}

	@Override
	public PreparedQuery createQueryObject(QueryRequest request) throws Exception {
		return new PreparedQueryImpl(null, request);
	}

	@Override
	public ResultSet2 executeWithCache(PreparedQuery query, BoundValueList parameters, int maxRows) throws Exception {
		SqlStatement statement = query.getRequest().getStatement();
		if (statement.parseError != null) {
			throw statement.parseError;
		}
		Statement2 parsed = statement.getParsedStatement();
		try (PreparedStatement ps = connection.prepareStatement(SqlDialects.forName(getDialect()).toSql(parsed))) {
			int place = 0;
			int index = 1;
			for (DateFormatSpec p : parsed.getParameters()) {
				BoundValue value = p.getName().equals("?")
						? (parameters != null && place < parameters.size() ? parameters.get(place++) : null)
						: (parameters == null ? null : parameters.find(p.getName()));
				if (value == null) {
					throw new SqlException("JdbcSession", "No value is given for the parameter " + p.getName() + ".");
				}
				if (value.getValue() == null) {
					ps.setNull(index++, value.getType());
				} else {
					ps.setObject(index++, value.getValue() instanceof DateTimeValue ? ((DateTimeValue) value.getValue()).toTimestamp() : value.getValue());
				}
			}
			if (maxRows > 0) {
				ps.setMaxRows(maxRows);
			}
			if (!ps.execute()) {
				return new UpdateCount(ps.getUpdateCount());
			}
			try (ResultSet rs = ps.getResultSet()) {
				ResultSetMetaData md = rs.getMetaData();
				ColumnInfo[] columns = new ColumnInfo[md.getColumnCount()];
				for (int i = 0; i < columns.length; i++) {
					columns[i] = new Column(md.getColumnLabel(i + 1), md.getColumnType(i + 1), md.getPrecision(i + 1));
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
		}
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
		DatabaseMetaData md = connection.getMetaData();
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		try (ResultSet rs = md.getColumns(catalog, schema, table, column == null ? "%" : column)) {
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
