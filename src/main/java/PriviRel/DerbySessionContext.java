package PriviRel;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * A session on an embedded Apache Derby database through JDBC. Statements come in the driver's
 * dialect and are written in Derby's by SqlDialects; names match the store's tables and columns
 * ignoring case, as names do everywhere in the driver.
 */
public class DerbySessionContext extends JdbcSession {
	/** The types Derby writes with a length or precision. */
	private static final List<String> SIZED_TYPES = Arrays.asList("CHAR", "VARCHAR", "DECIMAL", "NUMERIC", "FLOAT", "BLOB", "CLOB");

	private final Hashtable<String, String> options = new Hashtable<String, String>();
	private final ServerContext server = new ServerContext();
	private int mode = 1;
	/** The store's table and column names by their lower case; null until asked, and after DDL. */
	private Hashtable<String, String> names;

	public DerbySessionContext(String url) throws Exception {
		super("org.apache.derby.jdbc.EmbeddedDriver", url);
		open();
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
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * The statement in Derby's dialect: types that take no length lose the one CREATE TABLE gave
	 * them, and each quoted name becomes the store's own when it differs only in case.
	 */
	@Override
	protected String toStoreSql(Statement2 statement) throws Exception {
		if (statement instanceof CreateTableStatement) {
			for (FunctionExpression f : statement.getColumns()) {
				ColumnDefinition c = (ColumnDefinition) f;
				if (!SIZED_TYPES.contains(c.dataType.toUpperCase())) {
					c.length = null;
				}
			}
		}
		String sql = super.toStoreSql(statement);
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
		// The names are read again after a statement that changes them.
		if (statement.getStatementType() == StatementType.CREATE || statement.getStatementType() == StatementType.DROP) {
			names = null;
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
}
