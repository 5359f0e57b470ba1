package PriviRel;

import java.util.Hashtable;
import java.util.List;

/**
 * A connection as the meta statements read it: its settings, its local store, and its catalog
 * (tables, views, columns, procedures) from the metadata calls of the connection's data access.
 */
public class MetaSession implements ConnectionHolder {
	private final ConnectionContext connection;

	public MetaSession(ConnectionContext connection) {
		this.connection = connection;
	}

	/**
	 * The connection itself, which tells whether it takes meta queries directly.
	 */
	@Override
	public ConnectionContext getConnection() {
		return connection;
	}

	public LocalStorage getStorage() {
		return connection.getStorage();
	}

	@Override
	public String getProperty(String name) {
		return connection.getProperty(name);
	}

	/**
	 * A provider-wide setting.
	 */
	public boolean getBoolean(SettingKey key, boolean defaultValue) {
		return connection.getBooleanSetting(key, defaultValue);
	}

	/**
	 * A connection property.
	 */
	public boolean getBoolean(String name, boolean defaultValue) {
		return connection.getBooleanProperty(name, defaultValue);
	}

	@Override
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		return connection.getBooleanProperty(name, defaultValue);
	}

	@Override
	public boolean getBooleanSetting(SettingKey key, boolean defaultValue) {
		return connection.getBooleanSetting(key, defaultValue);
	}

	@Override
	public ColumnMetadata getColumnMetadata(String catalog, String schema, String table, boolean includeHidden, boolean includeKeys) throws Exception {
		return connection.getColumnMetadata(catalog, schema, table, includeHidden, includeKeys);
	}

	@Override
	public Hashtable<String, ColumnMetadata> loadTableMetadata(Statement2 statement) throws Exception {
		return connection.loadTableMetadata(statement);
	}

	@Override
	public ValueFormatter getValueFormatter() {
		return connection.getValueFormatter();
	}

	@Override
	public ValueFormatter getValueConverter() {
		return connection.getValueConverter();
	}

	@Override
	public SessionBase getDataAccess() {
		return connection.getDataAccess();
	}

	public TableInfo[] getTables(String catalog, String schema, String table, TableQueryOptions options) throws Exception {
		return list(schema, table, "TABLE", options);
	}

	public TableInfo[] getViews(String catalog, String schema, String table, TableQueryOptions options) throws Exception {
		return list(schema, table, "VIEW", options);
	}

	/**
	 * The tables of a type from the connection's catalog, sorted by name with sortTables.
	 */
	private TableInfo[] list(String schema, String table, String type, TableQueryOptions options) throws Exception {
		List<TableInfo> tables = new SchemaCatalog(connection).getTables(schema, table, type);
		if (options.sortTables) {
			tables.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		}
		return tables.toArray(new TableInfo[0]);
	}

	/**
	 * A table's columns, named in the table's catalog and schema when the source leaves those out.
	 * The point-of-sale tables have no hidden or API-call columns and always give their keys and
	 * types, so the options change nothing here.
	 */
	public ColumnInfo[] getColumns(String catalog, String schema, String table, ColumnQueryOptions options) throws Exception {
		ColumnInfo[] columns = getDataAccess().getColumns(catalog, schema, table, null);
		ColumnInfo[] result = new ColumnInfo[columns.length];
		for (int i = 0; i < columns.length; i++) {
			ColumnInfo c = columns[i];
			result[i] = new ColumnInfoImpl(c.getOrdinal(), StringUtil.defaultIfEmpty(c.getCatalogName(), catalog), StringUtil.defaultIfEmpty(c.getSchemaName(), schema),
					c.getTableName(), c.getOriginalTableName(), c.getColumnName(), c.getColumnAlias(), c.getDataType(), c.getSubType(), c.getColumnSize(),
					c.getPrecision(), c.getScale(), c.isKey(), c.isAutoIncrement(), c.isReadOnly(), c.isNullable(), false, false, false, c.getDefaultValue(),
					c.getDescription(), c.getProperties());
		}
		return result;
	}

	public SchemaObjectList getProcedures(String catalog, String schema, String procedure) throws Exception {
		SchemaObjectList list = new SchemaObjectList();
		for (ProcedureColumnInfo p : new SchemaCatalog(connection).getProcedures(schema, procedure)) {
			list.add(p.catalog, p.schema, p.name);
		}
		return list;
	}

	public ProcedureMetadata getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
		return new ProcedureMetadata(catalog, schema, procedure, getDataAccess().getProcedureParameters(catalog, schema, procedure));
	}
}
