/*
 * Answers system-table queries for an INFORMATION_SCHEMA-like catalog while acting as a
 * SystemConnection and SessionBase whose transaction, cleanup and most metadata calls do nothing
 * or return empty arrays. executeSystemQuery reads the FROM-clause table name, builds or looks up
 * a TableInfoProvider for it, runs it and logs the result, taking column layouts from the
 * MetadataProvider. setMetadataProvider must therefore be called before executeSystemQuery or
 * getColumns. Plain queries and updates go to a new DefaultQueryExecutor each time.
 */
package PriviRel;

import java.util.Hashtable;

class InformationSchemaConnection implements SystemConnection, SessionBase {
	/**
	 * Catalog handed to the schema-based providers such as SCHEMATA, TABLES, COLUMNS and proc.
	 */
	private final SchemaCatalog schemaCatalog;
	/**
	 * Not final, because setConnection replaces it; prepareStatement passes it on, and the
	 * table-less select path casts it to ConnectionHolder, so it must be one there.
	 */
	private ConnectionSettings connection;
	/**
	 * Read only by the User and db tables.
	 */
	private final UserCatalog userCatalog;
	/**
	 * Extra providers keyed by StringUtil.normalizeName of a table name, consulted only when no
	 * built-in name matches.
	 */
	private final Hashtable<String, TableSource> tableSources;
	/**
	 * Given to every provider and used as the source name in each log entry.
	 */
	private final String schemaName;
	/**
	 * May be null; both log calls check it first.
	 */
	private final QueryLogger logger;

	public InformationSchemaConnection(ConnectionSettings connection, UserCatalog userCatalog, SchemaCatalog schemaCatalog,
			Hashtable<String, TableSource> tableSources, String schemaName, QueryLogger logger) {
		this.connection = connection;
		this.userCatalog = userCatalog;
		this.schemaCatalog = schemaCatalog;
		this.tableSources = tableSources;
		this.schemaName = schemaName;
		this.logger = logger;
	}

	/**
	 * Not set by the constructor, so it stays null until setMetadataProvider runs.
	 */
	private MetadataProvider metadataProvider;

	public void setMetadataProvider(MetadataProvider metadataProvider) {
		this.metadataProvider = metadataProvider;
	}

	@Override
	public QueryOutcome executeQuery(QueryRequest request) throws Exception {
		// A new executor per call, so nothing carries over between queries.
		return new DefaultQueryExecutor().executeQuery(request);
	}

	@Override
	public QueryOutcome executeUpdate(QueryRequest request) throws Exception {
		return new DefaultQueryExecutor().executeUpdate(request);
	}

	@Override
	public void setConnection(ConnectionSettings connection) {
		this.connection = connection;
	}

	@Override
	public boolean isClosed() throws Exception {
		// Always reports open, since close below does nothing.
		return false;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws Exception {
	}

	@Override
	public void commit() throws Exception {
	}

	@Override
	public void rollback() throws Exception {
	}

	@Override
	public void setTransactionIsolation(int level) throws Exception {
	}

	@Override
	public void close() throws Exception {
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		// Catalog, schema and table listings are always empty; only getColumns delegates
		// elsewhere.
		return new CatalogInfo[0];
	}

	@Override
	public SchemaInfo[] getSchemas(String catalog) throws Exception {
		return new SchemaInfo[0];
	}

	@Override
	public TableInfo[] getTables(String catalog, String schemaPattern, String tableNamePattern,
			String[] types) throws Exception {
		return new TableInfo[0];
	}

	@Override
	public ColumnInfo[] getColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws Exception {
		// Throws NullPointerException if setMetadataProvider has not been called.
		return metadataProvider.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
	}

	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
		return new PrimaryKeyInfo[0];
	}

	@Override
	public IndexInfo[] getIndexInfo(String catalog, String schema, String table, int unique)
			throws Exception {
		return new IndexInfo[0];
	}

	@Override
	public ProcedureInfo[] getProcedures(String catalog, String schemaPattern,
			String procedureNamePattern) throws Exception {
		return new ProcedureInfo[0];
	}

	@Override
	public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schemaPattern,
			String procedureNamePattern) throws Exception {
		return new ProcedureColumnInfo[0];
	}

	@Override
	public FunctionInfo[] getFunctions(String catalog, String schemaPattern,
			String functionNamePattern) throws Exception {
		return new FunctionInfo[0];
	}

	@Override
	public PreparedQuery prepareStatement(QueryRequest request) throws Exception {
		// The prepared query receives the connection held now; a later setConnection does not
		// change the object it was given.
		return new PreparedQueryImpl(this.connection, request);
	}

	@Override
	public StatementResult getResultSet(PreparedQuery statement) throws Exception {
		// Always null; executeSystemQuery returns its rows as a RowSource instead.
		return null;
	}

	@Override
	public RowSource executeSystemQuery(PreparedQuery statement, ParameterBinder binder, int maxRows)
			throws Exception {
		QueryRequest request = statement.getRequest();
		SqlStatement stmt = request.getStatement();

		// A missing statement or FROM clause yields an EmptyInfoTable with no columns instead of
		// an error.
		if (null == stmt || null == stmt.getFromClause())
			return (new EmptyInfoTable(new ColumnDefinition[] {})).execute();

		// Statements without a table reference are run by the regular select executor
		if (null == stmt.getFromClause().getTableReference()) {
			// The executor is given the connection, the statement and mode 1 before prepare, and
			// prepare must run before execute receives the binder.
			DefaultSelectExecutor select = new DefaultSelectExecutor();
			select.setConnection((ConnectionHolder) this.connection);
			select.setStatement(stmt);
			select.setMode(1);
			select.prepare();
			return select.execute(binder);
		}

		TableInfoProvider provider = null;
		String sqlStatement = null;

		// sqlStatement is used only in the log messages: it is the original text when present,
		// else the parsed statement serialized in the MySQL dialect.
		if (request.getStatement().getSqlText() != null) {
			sqlStatement = request.getStatement().getSqlText();
		} else {
			sqlStatement = SqlDialects.forName("MySQL").serialize(request.getStatement().getParsedStatement());
		}

		// Timing starts before the provider is built, so logged durations include setup and
		// initialize as well as execute.
		long startTime = System.currentTimeMillis();

		// tableName is compared exactly as the FROM clause returns it; the schema and table parts
		// resolved here serve only as filters for providers that accept them.
		String tableName = stmt.getFromClause().getTableName();
		ObjectNameParts objParts = new ObjectNameParts(tableName);
		stmt.getFromClause().resolve(objParts);
		String schema = objParts.getSchema();
		String table = objParts.getTable();

		// Each built-in name takes its column layout from metadataProvider for INFORMATION_SCHEMA
		// plus that name, converted with RowSetAdapter.toColumns. Matching ignores case, and the
		// first matching branch wins. Filtering providers get their filters and the statement
		// before initialize, which comes last in each such branch.
		if (StringUtil.equalsIgnoreCase("SCHEMATA", tableName)) {
			provider = new SchemataTable(this.schemaCatalog,
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "SCHEMATA", null)));
			provider.setStatement(stmt);
			provider.initialize();
		} else if (StringUtil.equalsIgnoreCase("TABLES", tableName)) {
			provider = new TablesTable(this.schemaCatalog,
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "TABLES", null)));
			provider.setSchemaFilter(schema);
			provider.setStatement(stmt);
			provider.initialize();
		} else if (StringUtil.equalsIgnoreCase("VIEWS", tableName)) {
			provider = new ViewsTable(this.schemaCatalog,
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "VIEWS", null)));
			provider.setStatement(stmt);
			provider.setSchemaFilter(schema);
			provider.initialize();
		} else if (StringUtil.equalsIgnoreCase("COLUMNS", tableName)) {
			provider = new ColumnsTable(this.schemaCatalog,
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "COLUMNS", null)));
			provider.setStatement(stmt);
			provider.setSchemaFilter(schema);
			provider.setTableFilter(table);
			provider.initialize();
		} else if (StringUtil.equalsIgnoreCase("TRIGGERS", tableName)) {
			// TRIGGERS, REFERENTIAL_CONSTRAINTS and the tables_priv, columns_priv and procs_priv
			// tables are served by EmptyInfoTable with only their column layout.
			provider = new EmptyInfoTable(
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "TRIGGERS", null)));
		} else if (StringUtil.equalsIgnoreCase("STATISTICS", tableName)) {
			provider = new StatisticsTable(this.schemaCatalog,
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "STATISTICS", null)));
			provider.setSchemaFilter(schema);
			provider.setTableFilter(table);
			provider.setStatement(stmt);
			provider.initialize();
		} else if (StringUtil.equalsIgnoreCase("ROUTINES", tableName)) {
			provider = new RoutinesTable(this.schemaCatalog,
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "ROUTINES", null)));
			provider.setStatement(stmt);
			provider.setSchemaFilter(schema);
			provider.initialize();
		} else if (StringUtil.equalsIgnoreCase("PARAMETERS", tableName)) {
			provider = new ParametersTable(this.schemaCatalog,
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "PARAMETERS", null)));
			provider.setStatement(stmt);
			provider.setSchemaFilter(schema);
			provider.setTableFilter(table);
			provider.initialize();
		} else if (StringUtil.equalsIgnoreCase("REFERENTIAL_CONSTRAINTS", tableName)) {
			provider = new EmptyInfoTable(RowSetAdapter
					.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "REFERENTIAL_CONSTRAINTS", null)));
		} else if (StringUtil.equalsIgnoreCase("KEY_COLUMN_USAGE", tableName)) {
			provider = new KeyColumnUsageTable(this.schemaCatalog,
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "KEY_COLUMN_USAGE", null)));
			provider.setStatement(stmt);
			provider.setSchemaFilter(schema);
			provider.setTableFilter(table);
			provider.initialize();
		} else if (StringUtil.equalsIgnoreCase("TABLE_CONSTRAINTS", tableName)) {
			provider = new TableConstraintsTable(this.schemaCatalog,
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "TABLE_CONSTRAINTS", null)));
			provider.setSchemaFilter(schema);
			provider.setTableFilter(table);
			provider.setStatement(stmt);
			provider.initialize();
		} else if (StringUtil.equalsIgnoreCase("User", tableName)) {
			// Unlike db, User gets neither the statement nor initialize.
			provider = new UserTable(this.userCatalog, RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "User", null)));
		} else if (StringUtil.equalsIgnoreCase("db", tableName)) {
			provider = new DbTable(this.userCatalog, RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "db", null)));
			provider.setStatement(stmt);
			provider.initialize();
		} else if (StringUtil.equalsIgnoreCase("tables_priv", tableName)) {
			provider = new EmptyInfoTable(
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "tables_priv", null)));
		} else if (StringUtil.equalsIgnoreCase("columns_priv", tableName)) {
			provider = new EmptyInfoTable(
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "columns_priv", null)));
		} else if (StringUtil.equalsIgnoreCase("procs_priv", tableName)) {
			provider = new EmptyInfoTable(
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "procs_priv", null)));
		} else if (StringUtil.equalsIgnoreCase("proc", tableName)) {
			provider = new ProcTable(this.schemaCatalog,
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "proc", null)));
			provider.setStatement(stmt);
			provider.setSchemaFilter(schema);
			provider.initialize();
		} else if (StringUtil.equalsIgnoreCase("CHARACTER_SETS", tableName)) {
			// CHARACTER_SETS and COLLATIONS take no catalog and, like User, skip setStatement and
			// initialize.
			provider = new CharacterSetsTable(
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "CHARACTER_SETS", null)));
		} else if (StringUtil.equalsIgnoreCase("COLLATIONS", tableName)) {
			provider = new CollationsTable(
					RowSetAdapter.toColumns(this.metadataProvider.getColumns(null, "INFORMATION_SCHEMA", "COLLATIONS", null)));
		} else if (tableSources.containsKey(StringUtil.normalizeName(tableName))) {
			provider = tableSources.get(StringUtil.normalizeName(tableName));
		}

		// Unknown names throw, quoting the statement text, or SQL rebuilt by SqlTextRewriter when
		// the text is empty.
		if (null == provider) {
			String stmtString = stmt.getSqlText();
			if (StringUtil.isEmpty(stmtString))
				stmtString = (new SqlTextRewriter()).toSql(stmt.getParsedStatement());
			throw SqlErrors.create("INFORMATION_SCHEMA", "The SQL statement '{0}' is not supported.",
					new Object[] { stmtString });
		}

		RowSource returnedTable = null;
		// The logger and schema name are set on each provider right before execute, whichever
		// branch produced it.
		provider.setLogger(this.logger);
		provider.setSchemaName(this.schemaName);
		try {
			returnedTable = provider.execute();
			// Success logs at level 2 with the row count and elapsed time; a start at 1000 ms and
			// an end at 1045 ms logs 45 ms.
			if (this.logger != null)
				this.logger.log(2, this.schemaName, Messages.format("The {0} was successful: {1} affected results ({2} ms).",
						new Object[] { "system query [" + ValueFormatter.format(sqlStatement) + "]", returnedTable.getRowCount(), (System.currentTimeMillis() - startTime) }));
		} catch (Exception ex) {
			// Failures log at level 0 with the error name and message, then rethrow the same
			// exception.
			if (this.logger != null)
				this.logger.log(0, this.schemaName, Messages.format("The {0} failed: {1}. Error: {2}.",
						new Object[] { "system query [" + ValueFormatter.format(sqlStatement) + "]",
								(StringUtil.getErrorName(ex) + " - " + StringUtil.getErrorMessage(ex)) }));

			throw ex;
		}

		return returnedTable;
	}

	@Override
	public void clearWarnings() throws Exception {
	}

	@Override
	public void reset() throws Exception {
	}

	@Override
	public void cancel() throws Exception {
	}

	@Override
	public SessionBase unwrap() throws Exception {
		// Returns null, so callers get no wrapped session.
		return null;
	}

	@Override
	public void closeStatement(PreparedQuery statement) throws Exception {
	}
}
