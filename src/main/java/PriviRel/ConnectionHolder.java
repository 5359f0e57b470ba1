package PriviRel;

import java.util.Hashtable;

/**
 * The connection a statement runs on, as the provider and the statement helpers use it: its log,
 * settings, the metadata of its tables and the formats of its values.
 */
public interface ConnectionHolder extends ConnectionSettings {
	/**
	 * The connection's logging handle, or null.
	 */
	Connection getConnection();

	boolean getBooleanProperty(String name, boolean defaultValue);

	boolean getBooleanSetting(SettingKey key, boolean defaultValue);

	/**
	 * The columns of a table, with its inputs.
	 */
	ColumnMetadata getColumnMetadata(String catalog, String schema, String table, boolean includeHidden, boolean includeKeys) throws Exception;

	/**
	 * The columns of each table a statement names, by lower-case table name.
	 */
	Hashtable<String, ColumnMetadata> loadTableMetadata(Statement2 statement) throws Exception;

	ValueFormatter getValueFormatter();

	ValueFormatter getValueConverter();

	/**
	 * Where the connection's statements run: SELECTs through the engine, the rest at the source.
	 */
	default SessionBase getDataAccess() {
		throw new UnsupportedOperationException("This connection runs no statements.");
	}
}
