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
		// The engine hands CHECKCACHE to CacheChecker, which compares the table read through this
		// connection with its cache table.
		if (sql.getParsedStatement() instanceof SelectStatement) {
			return (ResultSet2) new CacheChecker(connection).checkCache(connection.getTopDataAccess(), (SelectStatement) sql.getParsedStatement());
		}
		ExecModel model = connection.getEngine();
		// Every write is sent as it runs, so COMMIT ends the session's transaction and changes no row.
		if (sql.getParsedStatement() instanceof CommitStatement) {
			model.commitTransaction();
			return new UpdateCount(0);
		}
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
	public PreparedQuery createQueryObject(QueryRequest request) throws Exception {
		return connection.getEngine().createQueryObject(request);
	}

	@Override
	public ResultSet2 executeWithCache(PreparedQuery query, BoundValueList parameters, int maxRows) throws Exception {
		// A ? parameter takes the bound value at its place: the n-th ? the n-th value.
		if (parameters != null && hasPlacedParameters(query.getRequest().getStatement())) {
			return executeWithCache(createQueryObject(new QueryRequest(nameByPlace(query.getRequest().getStatement()), query.getRequest().getCommandType())),
					nameByPlace(parameters), maxRows);
		}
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

	private static boolean hasPlacedParameters(SqlStatement statement) {
		if (statement.getParsedStatement() != null) {
			for (DateFormatSpec p : statement.getParsedStatement().getParameters()) {
				if ("?".equals(p.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The statement with its n-th ? written as @n.
	 */
	private static SqlStatement nameByPlace(SqlStatement statement) throws Exception {
		String text = statement.getText() != null ? statement.getText() : SqlDialects.create().toSql(statement.getParsedStatement());
		TokenStream tokens = new TokenStream(text);
		StringBuilder named = new StringBuilder();
		int copied = 0;
		int place = 0;
		while (!tokens.atEnd()) {
			Token t = tokens.next();
			if (t.type == TokenType.Parameter && t.text.equals("?")) {
				named.append(text, copied, t.getPosition()).append('@').append(++place);
				copied = t.getPosition() + 1;
			}
		}
		return SqlStatement.parse(named.append(text.substring(copied)).toString());
	}

	/**
	 * The values named 1, 2 ... by their place.
	 */
	private static BoundValueList nameByPlace(BoundValueList parameters) {
		BoundValueList named = new BoundValueList();
		for (int i = 0; i < parameters.size(); i++) {
			named.add(new BoundValue(String.valueOf(i + 1), parameters.get(i).getType(), parameters.get(i).getValue()));
		}
		return named;
	}
}
