package PriviRel;

/**
 * Runs a parsed statement on a connection through the connection's engine. Made on a connection,
 * it is also the data access at the top of the connection's chain: it hands queries to the engine
 * and writes, with the metadata calls, to the point-of-sale session.
 */
public class StatementExecutor implements SessionBase {
	private ConnectionContext connection;
	private ParsedStatement statement;

	public StatementExecutor() {
	}

	public StatementExecutor(ConnectionContext connection) {
		this.connection = connection;
	}

	public StatementExecutor prepare(ConnectionContext connection, ParsedStatement statement) {
		this.connection = connection;
		this.statement = statement;
		return this;
	}

	/**
	 * Rows for a query, an UpdateCount for a write. Null options run with no row limit and no
	 * bound values.
	 */
	public ResultSet2 execute(ExecutionOptions options) throws Exception {
		SqlStatement sql = (SqlStatement) statement;
		if (sql.parseError != null) {
			throw sql.parseError;
		}
		ExecModel model = connection.getEngine();
		// A meta query on a table not registered on the connection (the asys_ tables) is answered
		// by the meta statement.
		if (sql.getMetaTarget() != null && !connection.getTableSources().containsKey(sql.getMetaTarget().toLowerCase())) {
			return (ResultSet2) new SystemTablesMetaStatement().run(new MetaSession(connection), new QueryRequest(sql, 1),
					options == null ? new BoundValueList() : options.parameters);
		}
		PreparedQuery query = model.createQueryObject(new QueryRequest(sql, 1));
		return model.executeWithCache(query, options == null ? new BoundValueList() : options.parameters, options == null ? 0 : options.maxRows);
	}

	@Override
	public ResultSet2 executeWithCache(PreparedQuery query, BoundValueList parameters, int maxRows) throws Exception {
		if (query.getRequest().getStatement().getStatementType() == StatementType.SELECT) {
			return connection.getEngine().executeWithCache(query, parameters, maxRows);
		}
		return connection.getSession().executeWithCache(query, parameters, maxRows);
	}

	@Override
	public CatalogInfo[] getAllSchemas() throws Exception {
		return connection.getSession().getAllSchemas();
	}

	@Override
	public SchemaInfo[] getSchema(String catalog) throws Exception {
		return connection.getSession().getSchema(catalog);
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
		return connection.getSession().getTables(catalog, schema, table, tableTypes);
	}

	@Override
	public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		return connection.getSession().getColumns(catalog, schema, table, column);
	}

	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
		return connection.getSession().getPrimaryKeys(catalog, schema, table);
	}

	@Override
	public IndexInfo[] getForeignKeys(String catalog, String schema, String table, int type) throws Exception {
		return connection.getSession().getForeignKeys(catalog, schema, table, type);
	}

	@Override
	public ProcedureInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
		return connection.getSession().getIndexes(catalog, schema, table);
	}

	@Override
	public ProcedureColumnInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
		return connection.getSession().getProcedures(catalog, schema, procedure);
	}

	@Override
	public FunctionInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
		return connection.getSession().getProcedureParameters(catalog, schema, procedure);
	}
}
