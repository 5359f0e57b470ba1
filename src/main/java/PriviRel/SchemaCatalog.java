package PriviRel;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog of a connection as its system tables read it: schemas, tables and views, their
 * columns and keys, indexes and procedures, from the metadata calls of the connection's data
 * access. Names are matched as JDBC patterns ("%" any text, "_" any character), ignoring case;
 * a null pattern matches everything.
 */
public class SchemaCatalog {
	private final SettingsHolder connection;

	public SchemaCatalog(SettingsHolder connection) {
		this.connection = connection;
	}

	private SessionBase source() {
		return connection.getTopDataAccess();
	}

	/**
	 * The schemas of every catalog, or of the source as a whole when it names no catalog.
	 */
	public List<SchemaInfo> getSchemas() throws Exception {
		List<SchemaInfo> schemas = new ArrayList<SchemaInfo>();
		CatalogInfo[] catalogs = source().getAllSchemas();
		if (catalogs.length == 0) {
			catalogs = new CatalogInfo[] { new CatalogInfo(null) };
		}
		for (CatalogInfo c : catalogs) {
			for (SchemaInfo s : source().getSchema(c.name)) {
				schemas.add(s);
			}
		}
		return schemas;
	}

	/**
	 * The tables of a type ("TABLE", "VIEW"; any when null) whose schema and name match.
	 */
	public List<TableInfo> getTables(String schema, String table, String type) throws Exception {
		List<TableInfo> tables = new ArrayList<TableInfo>();
		for (TableInfo t : source().getTables(null, null, null, type == null ? null : new String[] { type })) {
			if (matches(schema, t.getSchema()) && matches(table, t.getName()) && (type == null || type.equalsIgnoreCase(t.getType()))) {
				tables.add(t);
			}
		}
		return tables;
	}

	public ColumnInfo[] getColumns(TableInfo table) throws Exception {
		return source().getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
	}

	public PrimaryKeyInfo[] getPrimaryKeys(TableInfo table) throws Exception {
		return source().getPrimaryKeys(table.getCatalog(), table.getSchema(), table.getName());
	}

	/**
	 * The foreign key columns of a table: the keys it imports.
	 */
	public IndexInfo[] getForeignKeys(TableInfo table) throws Exception {
		return source().getForeignKeys(table.getCatalog(), table.getSchema(), table.getName(), 0);
	}

	public ProcedureInfo[] getIndexes(TableInfo table) throws Exception {
		return source().getIndexes(table.getCatalog(), table.getSchema(), table.getName());
	}

	public List<ProcedureColumnInfo> getProcedures(String schema, String procedure) throws Exception {
		List<ProcedureColumnInfo> procedures = new ArrayList<ProcedureColumnInfo>();
		for (ProcedureColumnInfo p : source().getProcedures(null, null, null)) {
			if (matches(schema, p.schema) && matches(procedure, p.name)) {
				procedures.add(p);
			}
		}
		return procedures;
	}

	public FunctionInfo[] getParameters(ProcedureColumnInfo procedure) throws Exception {
		return source().getProcedureParameters(procedure.catalog, procedure.schema, procedure.name);
	}

	public static boolean matches(String pattern, String value) {
		if (pattern == null) {
			return true;
		}
		if (value == null) {
			return false;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(value)
				.matches();
	}
}
