package PriviRel;

/**
 * The connection that evaluates a query for the engine: it tells which parts of the query a source
 * runs itself and which the engine must run on the rows.
 */
public interface SystemConnection {
	QueryOutcome executeQuery(QueryRequest request) throws Exception;

	/**
	 * Evaluates a write: by default the source runs all of it.
	 */
	default QueryOutcome executeUpdate(QueryRequest request) throws Exception {
		return new DefaultQueryExecutor().executeUpdate(request);
	}

	default void setConnection(ConnectionSettings connection) {
	}

	/**
	 * The rows of a system table (INFORMATION_SCHEMA and the privilege tables) the statement reads.
	 */
	default RowSource executeSystemQuery(PreparedQuery statement, ParameterBinder binder, int maxRows) throws Exception {
		throw new UnsupportedOperationException("System tables are not supported by this connection.");
	}

	default CatalogInfo[] getCatalogs() throws Exception {
		return new CatalogInfo[0];
	}

	default SchemaInfo[] getSchemas(String catalog) throws Exception {
		return new SchemaInfo[0];
	}

	default IndexInfo[] getIndexInfo(String catalog, String schema, String table, int unique) throws Exception {
		return new IndexInfo[0];
	}

	default ProcedureColumnInfo[] getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern) throws Exception {
		return new ProcedureColumnInfo[0];
	}

	default FunctionInfo[] getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws Exception {
		return new FunctionInfo[0];
	}

	default PreparedQuery prepareStatement(QueryRequest request) throws Exception {
		return new PreparedQueryImpl(null, request);
	}

	default StatementResult getResultSet(PreparedQuery statement) throws Exception {
		return null;
	}

	default void closeStatement(PreparedQuery statement) throws Exception {
	}

	default void clearWarnings() throws Exception {
	}

	default void reset() throws Exception {
	}

	default void cancel() throws Exception {
	}

	default SessionBase unwrap() throws Exception {
		return null;
	}
}
