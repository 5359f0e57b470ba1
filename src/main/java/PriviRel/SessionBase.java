/*
 * Gives every source call a default, so a source overrides only what it serves. Lifecycle and
 * transaction calls do nothing, metadata calls return empty arrays, and prepare returns null.
 * Paired calls forward inward: openConnection to open, prepare to createQueryObject, execute to
 * executeWithCache, commitTransaction to commit, rollbackTransaction to rollback and
 * setIsolationLevel to setTransactionIsolation. Overriding the inner call of a pair therefore
 * changes both.
 */
package PriviRel;

/**
 * A source of rows and metadata the engine runs statements on: the point-of-sale session, the
 * engine itself, the INFORMATION_SCHEMA connection and the local stores. A call a source does not
 * serve throws UnsupportedOperationException.
 */
public interface SessionBase {
	/**
	 * Builds the exception without throwing it, so the caller's throw names the call, as in
	 * "executeWithCache is not supported by this source."
	 */
	private static UnsupportedOperationException unsupported(String call) {
		return new UnsupportedOperationException(call + " is not supported by this source.");
	}

	default void open() throws Exception {
	}

	default void openConnection() throws Exception {
		open();
	}

	default void closeConnection() throws Exception {
	}

	default void close() throws Exception {
	}

	/**
	 * Reports open by default, even after close, because the default close does nothing.
	 */
	default boolean isClosed() throws Exception {
		return false;
	}

	default PreparedQuery createQueryObject(QueryRequest request) throws Exception {
		return null;
	}

	/**
	 * With neither prepare nor createQueryObject overridden, callers get null rather than an
	 * exception.
	 */
	default PreparedQuery prepare(QueryRequest request) throws Exception {
		return createQueryObject(request);
	}

	/**
	 * Releases the source for good: the local stores close their connection.
	 */
	default void dispose() throws Exception {
		// dispose ends in close, so a source that overrides only close gets both.
		close();
	}

	/**
	 * Runs a statement: rows for a query, an UpdateCount for a write.
	 */
	default ResultSet2 executeWithCache(PreparedQuery query, BoundValueList parameters, int maxRows) throws Exception {
		throw unsupported("executeWithCache");
	}

	default RowSource execute(PreparedQuery query, BoundValueList parameters, int maxRows) throws Exception {
		// Returns the ResultSet2 as a RowSource, so a source that overrides neither call throws
		// here as well.
		return executeWithCache(query, parameters, maxRows);
	}

	default void discardQuery(PreparedQuery query) throws Exception {
	}

	default void releaseResources() throws Exception {
	}

	default boolean isAutoCommit() throws Exception {
		// Reports autocommit on while ignoring setAutoCommit, which fits commit and rollback doing
		// nothing by default.
		return true;
	}

	default void setAutoCommit(boolean value) throws Exception {
	}

	default void commit() throws Exception {
	}

	default void commitTransaction() throws Exception {
		commit();
	}

	default void rollback() throws Exception {
	}

	default void rollbackTransaction() throws Exception {
		rollback();
	}

	default void setTransactionIsolation(int level) throws Exception {
	}

	default void setIsolationLevel(int level) throws Exception {
		setTransactionIsolation(level);
	}

	default CatalogInfo[] getAllSchemas() throws Exception {
		// With no catalogs, SchemaCatalog.getSchemas falls back to asking getSchema(null).
		return new CatalogInfo[0];
	}

	default SchemaInfo[] getSchema(String catalog) throws Exception {
		return new SchemaInfo[0];
	}

	default TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
		return new TableInfo[0];
	}

	default ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		return new ColumnInfo[0];
	}

	default PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
		return new PrimaryKeyInfo[0];
	}

	default IndexInfo[] getForeignKeys(String catalog, String schema, String table, int type) throws Exception {
		return new IndexInfo[0];
	}

	default ProcedureInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
		return new ProcedureInfo[0];
	}

	default ProcedureColumnInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
		return new ProcedureColumnInfo[0];
	}

	default FunctionInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
		return new FunctionInfo[0];
	}

	/**
	 * The source's connection properties by lower-case name.
	 */
	default java.util.Hashtable getPropertyTable() {
		// A new, empty raw table on each call, so changes to it are not kept.
		return new java.util.Hashtable();
	}
}
