package PriviRel;

/**
 * How a meta statement asks a connection for its tables or views.
 */
public class TableQueryOptions {
	/** Whether the connection's own system tables are listed too. */
	public boolean includeSystemTables;
	/** Whether each catalog and schema is asked for its tables one by one. */
	public boolean expandCatalogSchemas;
	/** Whether the tables come sorted by name. */
	public boolean sortTables;
}
