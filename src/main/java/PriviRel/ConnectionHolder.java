package PriviRel;

import java.util.Hashtable;

/**
 * The connection a statement runs on, as the provider and the statement helpers use it: its log,
 * settings, the metadata of its tables and the formats of its values.
 */
public interface ConnectionHolder extends ConnectionSettings, Logger, SessionSource {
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

	Connection getLogger();

	/** The connection's id in its log lines. */
	String getConnectionId();

	/** The log level lines are kept to (Verbosity). */
	int getLogLevel();

	/** The connection's statements as a session: queries through the engine, writes to the source. */
	SessionBase getTopDataAccess();

	/** The settings SettingReader reads. */
	ConnectionSettings getSettings();

	/** Whether a setting the property list does not describe is set to true. */
	boolean isSet(SettingDef setting);

	/** The connection's current catalog and schema; null, as the JDBC connection gives them. */
	String getCatalog();

	String getSchema();

	/** Where the connection keeps its local databases. */
	LocalStorage getStorage();

	/**
	 * A session on the cache database: CacheDriver and CacheConnection name it; when both are
	 * empty it is an embedded Derby database in the storage folder. false gives the connection's
	 * own, opened on first use and kept open; true a new one the caller closes.
	 */
	SessionBase openConnection(boolean separate) throws Exception;

	/** The dialect name of the cache database, for SqlDialects.forName. */
	String getDialect();

	/** What functions are evaluated for outside a query. */
	EvalContext getEvalContext();
}
