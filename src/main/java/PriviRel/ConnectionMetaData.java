/*
 * Answers DatabaseMetaData calls through a dynamic proxy: create wraps a handler around one
 * ConnectionBase, and invoke dispatches on the method name alone, so every overload of a name gets
 * the same answer. Identity values come from EnvironmentInfo, the context's settings and the
 * driver. getTables and getColumns build rows from a SchemaCatalog over the connection's context
 * and hand them to the connection's createResultSet. Names not in the switch throw
 * SQLFeatureNotSupportedException.
 */
package PriviRel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The connection's DatabaseMetaData: the product and driver identity and versions, and the tables
 * and columns of the connection's metadata. A method the driver does not answer throws
 * SQLFeatureNotSupportedException.
 */
public class ConnectionMetaData implements InvocationHandler {
	private final ConnectionBase connection;

	private ConnectionMetaData(ConnectionBase connection) {
		this.connection = connection;
	}

	public static DatabaseMetaData create(ConnectionBase connection) {
		return (DatabaseMetaData) Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(),
				new Class<?>[] { DatabaseMetaData.class }, new ConnectionMetaData(connection));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Results for int and boolean methods are returned boxed here and unboxed by the proxy.
		switch (method.getName()) {
		case "getConnection":
			return connection;
		case "getURL":
			return connection.getUrl();
		case "getUserName":
			return connection.getContext().getProperty("user");
		case "getDatabaseProductName":
			return EnvironmentInfo.get("Datasource");
		case "getDriverName":
			return EnvironmentInfo.get("Product");
		case "getDatabaseProductVersion":
			return connection.getContext().getProperty("qbposversion");
		case "getDriverVersion":
			return EnvironmentInfo.get("Version");
		case "getDriverMajorVersion":
			// Needs the driver set by setDriver; while it is null this throws
			// NullPointerException.
			return connection.getDriver().getMajorVersion();
		case "getDriverMinorVersion":
			return connection.getDriver().getMinorVersion();
		case "getDatabaseMinorVersion":
			return 0;
		case "getDatabaseMajorVersion":
			// QBPOSVersion read as an int with 0 as the default, while getDatabaseProductVersion
			// gives the same setting as text.
			return StringUtil.toInt(connection.getContext().getProperty("qbposversion"), 0);
		case "getJDBCMajorVersion":
			return 4;
		case "getJDBCMinorVersion":
			return 2;
		case "getTables":
		case "getColumns":
			try {
				// The arguments are cast by position to the JDBC signatures; any failure while
				// building the rows is turned into a SQLException by SqlErrors.toSql.
				return method.getName().equals("getTables") ? getTables((String) args[0], (String) args[1], (String) args[2], (String[]) args[3])
						: getColumns((String) args[0], (String) args[1], (String) args[2], (String) args[3]);
			} catch (Exception e) {
				throw SqlErrors.toSql(e);
			}
		case "getIdentifierQuoteString":
			return "\"";
		case "getExtraNameCharacters":
		case "getSQLKeywords":
			return "";
		case "getDefaultTransactionIsolation":
			return java.sql.Connection.TRANSACTION_NONE;
		case "supportsTransactions":
		case "storesUpperCaseIdentifiers":
		case "storesLowerCaseIdentifiers":
			return false;
		case "storesMixedCaseIdentifiers":
			return true;
		case "isReadOnly":
			return connection.isReadOnly();
		case "isWrapperFor":
			// Wrapping is answered for the proxy itself, not the connection: unwrap succeeds only
			// for types the proxy implements, such as DatabaseMetaData.
			return ((Class<?>) args[0]).isInstance(proxy);
		case "unwrap":
			return ((Class<?>) args[0]).cast(proxy);
		case "hashCode":
			// Identity hash and identity equals agree, so two proxies over the same connection are
			// still unequal.
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		case "toString":
			return "DatabaseMetaData of " + connection.getUrl();
		default:
			throw new SQLFeatureNotSupportedException(method.getName() + " is not supported.");
		}
	}

	/**
	 * The tables of the catalog (any when null) whose schema and name match the patterns.
	 */
	private static List<TableInfo> tables(SchemaCatalog catalog, String catalogName, String schemaPattern, String tablePattern) throws Exception {
		// Schema and table patterns are applied by the catalog; the catalog name is then compared
		// exactly, case included.
		List<TableInfo> tables = catalog.getTables(schemaPattern, tablePattern, null);
		tables.removeIf(t -> catalogName != null && !catalogName.equals(t.getCatalog()));
		return tables;
	}

	/**
	 * The tables and views of the catalog (any when null) whose schema and name match the patterns, of
	 * the given types (any when null), from the connection's metadata as INFORMATION_SCHEMA gives it.
	 */
	private ResultSet getTables(String catalogName, String schemaPattern, String tablePattern, String[] types) throws Exception {
		Vector<Vector> rows = new Vector<Vector>();
		for (TableInfo t : tables(new SchemaCatalog(connection.getContext()), catalogName, schemaPattern, tablePattern)) {
			// A null types array keeps every table; otherwise the table's type must equal one
			// entry ignoring case, e.g. "table" matches TABLE.
			if (types == null || Arrays.stream(types).anyMatch(type -> type.equalsIgnoreCase(t.getType()))) {
				// Ten values in the order of the ten column names below; the five type and
				// reference columns stay null.
				rows.add(new Vector<Object>(Arrays.asList(t.getCatalog(), t.getSchema(), t.getName(), t.getType(), t.getDescription(), null, null, null, null,
						null)));
			}
		}
		return connection.createResultSet(new ResultBuilder(this, null).load(RowSetAdapter.columns("tables", "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
				"TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"), rows), false);
	}

	/**
	 * The columns whose table and name match the patterns, in the catalog (any when null), numbered
	 * from 1 in each table.
	 */
	private ResultSet getColumns(String catalogName, String schemaPattern, String tablePattern, String columnPattern) throws Exception {
		SchemaCatalog catalog = new SchemaCatalog(connection.getContext());
		Vector<Vector> rows = new Vector<Vector>();
		for (TableInfo t : tables(catalog, catalogName, schemaPattern, tablePattern)) {
			ColumnInfo[] columns = catalog.getColumns(t);
			for (int i = 0; i < columns.length; i++) {
				ColumnInfo c = columns[i];
				// ORDINAL_POSITION below is i + 1 over all of the table's columns, so a filtered
				// column keeps its place, e.g. C alone out of (A, B, C) still reports 3.
				if (SchemaCatalog.matches(columnPattern, c.getColumnName())) {
					int nullable = c.isNullable() ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls;
					// Twenty-four values aligned with the twenty-four names given to
					// RowSetAdapter.columns; TYPE_NAME comes from JDBCType.valueOf, which throws
					// for a code JDBCType lacks, and CHAR_OCTET_LENGTH repeats the column size.
					rows.add(new Vector<Object>(Arrays.asList(t.getCatalog(), t.getSchema(), t.getName(), c.getColumnName(), c.getDataType(),
							JDBCType.valueOf(c.getDataType()).getName(), c.getColumnSize(), null, c.getScale(), 10, nullable, c.getDescription(),
							c.getDefaultValue() == null ? null : c.getDefaultValue().toString(), null, null, c.getColumnSize(), i + 1, c.isNullable() ? "YES" : "NO",
							null, null, null, null, c.isAutoIncrement() ? "YES" : "NO", "NO")));
				}
			}
		}
		// false marks this as a metadata result rather than stored-procedure output.
		return connection.createResultSet(new ResultBuilder(this, null).load(RowSetAdapter.columns("columns", "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
				"COLUMN_NAME", "DATA_TYPE:INTEGER", "TYPE_NAME", "COLUMN_SIZE:INTEGER", "BUFFER_LENGTH:INTEGER", "DECIMAL_DIGITS:INTEGER",
				"NUM_PREC_RADIX:INTEGER", "NULLABLE:INTEGER", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE:INTEGER", "SQL_DATETIME_SUB:INTEGER",
				"CHAR_OCTET_LENGTH:INTEGER", "ORDINAL_POSITION:INTEGER", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE",
				"SOURCE_DATA_TYPE:SMALLINT", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"), rows), false);
	}
}
