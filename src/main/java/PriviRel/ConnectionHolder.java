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

	/**
	 * Where the connection's statements run: SELECTs through the engine, the rest at the source.
	 */
	default SessionBase getDataAccess() {
		throw new UnsupportedOperationException("This connection runs no statements.");
	}

	/**
	 * Writes a message as it is, under QUERY, to the connection's log.
	 */
	@Override
	default void write(String message, int level) {
		Connection log = getConnection();
		if (log != null) {
			log.log(level, LogCategory.QUERY, "{0}", message);
		}
	}

	default Connection getLogger() {
		return getConnection();
	}

	/** The log level lines are kept to (Verbosity). */
	default int getLogLevel() {
		return StringUtil.toInt(getProperty("verbosity"), 1);
	}

	/** The settings SettingReader reads. */
	default ConnectionSettings getSettings() {
		return this;
	}

	/** Whether a setting the property list does not describe is set to true. */
	default boolean isSet(SettingDef setting) {
		return getBooleanProperty(setting.name(), false);
	}

	/** The connection's current catalog and schema; null, as the JDBC connection gives them. */
	default String getCatalog() {
		return null;
	}

	default String getSchema() {
		return null;
	}

	/** What functions are evaluated in outside a query. */
	default EvalContext getEvalContext() {
		return new EvalContext();
	}

	/** The connection's local SQL store. */
	LocalStorage getStorage();

	/** The connection's id in its log lines. */
	default String getConnectionId() {
		throw new UnsupportedOperationException("This connection has no id.");
	}

	@Override
	default ParserSessionContext getSession(boolean open) throws Exception {
		throw new UnsupportedOperationException("This connection has no session.");
	}

	/**
	 * A session on the cache database: CacheDriver and CacheConnection name it; when both are
	 * empty it is an embedded Derby database in the folder "cache" under CacheLocation. false
	 * gives the connection's own, opened on first use and kept open; true a new one the caller
	 * closes.
	 */
	default SessionBase openConnection(boolean separate) throws Exception {
		throw new UnsupportedOperationException("This connection has no cache database.");
	}

	/** The dialect name of the cache database, for SqlDialects.forName. */
	default String getDialect() {
		throw new UnsupportedOperationException("This connection has no cache database.");
	}
}
