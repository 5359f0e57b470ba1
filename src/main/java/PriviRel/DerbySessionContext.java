package PriviRel;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A session on an embedded Apache Derby database through JDBC. Statements come in the driver's
 * dialect and are written in Derby's by SqlDialects; names match the store's tables and columns
 * ignoring case, as names do everywhere in the driver.
 */
public class DerbySessionContext implements ParserSessionContext {
	/** The types Derby writes with a length or precision. */
	private static final List<String> SIZED_TYPES = Arrays.asList("CHAR", "VARCHAR", "DECIMAL", "NUMERIC", "FLOAT", "BLOB", "CLOB");

	private final java.sql.Connection connection;
	private final Hashtable<String, String> options = new Hashtable<String, String>();
	private final ServerContext server = new ServerContext();
	private int mode = 1;
	/** The store's table and column names by their lower case; null until asked, and after DDL. */
	private Hashtable<String, String> names;

	public DerbySessionContext(String url) throws Exception {
		connection = DriverManager.getConnection(url);
		options.put("url", url);
		server.supportedStatements = new String[] { "SELECT", "INSERT", "UPDATE", "DELETE", "CREATE", "DROP" };
	}

	@Override
	public Hashtable getOptions() {
		return options;
	}

	@Override
	public ServerContext getServerContext() {
		return server;
	}

	/**
	 * The command type statements are taken as: 1 for a statement text.
	 */
	@Override
	public void setMode(int nMode) {
		mode = nMode;
	}

	@Override
	public PreparedQuery createQueryObject(QueryRequest request) throws Exception {
		return new PreparedQueryImpl(null, request);
	}

	/**
	 * Rows for a query, an UpdateCount for any other statement. A statement given as text only is
	 * parsed first; parameters take the bound value of their name, a "?" the value at its place.
	 */
	@Override
	public ResultSet2 executeWithCache(PreparedQuery query, BoundValueList parameters, int maxRows) throws Exception {
		SqlStatement statement = query.getRequest().getStatement();
		if (statement.getParsedStatement() == null) {
			statement = SqlStatement.parse(statement.getText());
			if (statement.parseError != null) {
				throw statement.parseError;
			}
		}
		Statement2 parsed = statement.getParsedStatement();
		try (PreparedStatement ps = connection.prepareStatement(toStoreSql(parsed))) {
			ExpressionList<DateFormatSpec> places = parsed.getParameters();
			for (int i = 0; i < places.size(); i++) {
				BoundValue value = parameters == null ? null
						: "?".equals(places.get(i).getName()) ? (i < parameters.size() ? parameters.get(i) : null) : parameters.find(places.get(i).getName());
				bind(ps, i + 1, value);
			}
			if (maxRows > 0) {
				ps.setMaxRows(maxRows);
			}
			if (!ps.execute()) {
				if (parsed.getStatementType() == StatementType.CREATE || parsed.getStatementType() == StatementType.DROP) {
					names = null;
				}
				return new UpdateCount(ps.getUpdateCount());
			}
			try (ResultSet rs = ps.getResultSet()) {
				return read(rs);
			}
		}
	}

	private static void bind(PreparedStatement ps, int place, BoundValue value) throws Exception {
		Object v = value == null ? null : value.getValue();
		int type = value == null ? Types.VARCHAR : value.getType();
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

	/**
	 * The statement in Derby's dialect: types that take no length lose the one CREATE TABLE gave
	 * them, and each quoted name becomes the store's own when it differs only in case.
	 */
	private String toStoreSql(Statement2 statement) throws Exception {
		if (statement instanceof CreateTableStatement) {
			for (FunctionExpression f : statement.getColumns()) {
				ColumnDefinition c = (ColumnDefinition) f;
				if (!SIZED_TYPES.contains(c.dataType.toUpperCase())) {
					c.length = null;
				}
			}
		}
		String sql = SqlDialects.forName("Derby").toSql(statement);
		Hashtable<String, String> known = storeNames();
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '\'') {
				// A string, '' inside it standing for one quote.
				int j = i + 1;
				while (j < sql.length()) {
					if (sql.charAt(j) == '\'') {
						if (j + 1 < sql.length() && sql.charAt(j + 1) == '\'') {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				out.append(sql, i, Math.min(j + 1, sql.length()));
				i = j + 1;
			} else if (c == '"') {
				int j = sql.indexOf('"', i + 1);
				String name = sql.substring(i + 1, j);
				out.append('"').append(known.getOrDefault(name.toLowerCase(), name)).append('"');
				i = j + 1;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	private Hashtable<String, String> storeNames() throws Exception {
		if (names == null) {
			Hashtable<String, String> found = new Hashtable<String, String>();
			DatabaseMetaData meta = connection.getMetaData();
			String schema = connection.getSchema();
			try (ResultSet rs = meta.getColumns(null, schema, "%", "%")) {
				while (rs.next()) {
					found.putIfAbsent(rs.getString("TABLE_NAME").toLowerCase(), rs.getString("TABLE_NAME"));
					found.putIfAbsent(rs.getString("COLUMN_NAME").toLowerCase(), rs.getString("COLUMN_NAME"));
				}
			}
			names = found;
		}
		return names;
	}

	/**
	 * The store's tables of the given types (any when null) whose name matches the pattern.
	 */
	@Override
	public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
		List<TableInfo> tables = new ArrayList<TableInfo>();
		try (ResultSet rs = connection.getMetaData().getTables(catalog, schema, table, tableTypes)) {
			while (rs.next()) {
				tables.add(new TableInfo(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE"),
						rs.getString("REMARKS")));
			}
		}
		return tables.toArray(new TableInfo[0]);
	}

	@Override
	public boolean isClosed() throws Exception {
		return connection.isClosed();
	}

	@Override
	public void close() throws Exception {
		connection.close();
	}
}
