package PriviRel;

import java.util.Hashtable;

/**
 * The connection as the engine holds it: its log, settings, system connection, the data access
 * at the top of its chain and the system tables registered on it.
 */
public interface SettingsHolder extends ConnectionSettings {
	Connection getLogger();

	/** Options the rows of results are built with. */
	Hashtable<String, String> getRowOptions();

	/** Options statements are run with. */
	Hashtable<String, String> getStatementOptions();

	SystemConnection getSystemConnection();

	SessionBase getTopDataAccess();

	void registerHandler(TableSource handler);

	/**
	 * The tables registered on the connection, by lower-case name.
	 */
	Hashtable<String, TableSource> getTableSources();

	String getString(SettingKey key, String defaultValue);

	int getInt(SettingKey key, int defaultValue);
}
