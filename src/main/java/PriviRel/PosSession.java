package PriviRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * The point-of-sale session: runs statements through the provider against the gateway.
 * A statement on one table goes to PosRequestHandler as a service request: the connection, the
 * statement with its bound values written in as literals, a query id, and as input the table's
 * schema inputs, the connection's defaults and the values the statement gives. A SELECT is read page
 * by page until a page gives no rows; its rows come back with the table's columns, typed. A write
 * gives the number of rows it changed. An UPSERT, or an INSERT from a SELECT, runs through
 * UpsertCommand. The metadata of the seven tables comes from their schemas; child tables reference
 * their parents (ChildTables) by the parent's key.
 */
public class PosSession implements ParserSessionContext {
	private static final String NAME = "QuickBooksPOS";
	private final ConnectionContext connection;

	public PosSession(ConnectionContext connection) {
		this.connection = connection;
	}

	@Override
	public ResultSet2 executeWithCache(PreparedQuery query, BoundValueList parameters, int maxRows) throws Exception {
		QueryRequest request = query.getRequest();
		Statement2 parsed = request.getStatement().getStatement();
		if (parsed == null) {
			if (request.getStatement().parseError != null) {
				throw request.getStatement().parseError;
			}
			throw new SqlException("PosSession", "The statement could not be parsed.");
		}
		if (parsed instanceof ExecStatement) {
			throw new SqlException("PosSession", "The stored procedure [" + parsed.getTableName() + "] does not exist.");
		}
		if (parsed.getTable() == null) {
			throw new SqlException("PosSession", "The statement is not supported: " + request.getStatement().getText());
		}
		Statement2 bound = bind(parsed, parameters);
		if (bound.getStatementType() == StatementType.UPSERT || bound instanceof ValuesClause && ((ValuesClause) bound).getUpsertSource() != null) {
			return new UpsertCommand().execute(this, (ValuesClause) bound, new QueryContext(connection, parameters));
		}
		ColumnMetadata meta = MetaDataUtil.getTableMetadata(connection, bound.getTableName());
		ResponseElement input = new ResponseElement();
		input.putAll(meta.getInputs());
		ServiceRequest defaults = newRequest(bound, null);
		RequestDefaults.apply(defaults, input);
		Hashtable values = new StatementValueExtractor(connection).collectValues(new QueryRequest(new SqlStatement(bound), 1), parameters);
		for (Enumeration e = values.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			Object value = values.get(name);
			for (Object v : value instanceof List ? (List) value : List.of(value)) {
				input.addValue(name, (String) v);
			}
		}
		if (bound.getStatementType() != StatementType.SELECT) {
			ServiceRequest write = newRequest(bound, null);
			write.getInput().putAll(input);
			new PosRequestHandler().execute(write);
			int count = 0;
			for (ResponseElement row : write.takeRows()) {
				count += StringUtil.toInt(row.getValue("@affectedrows"), 0);
			}
			return new UpdateCount(count);
		}
		int limit = ((ParseContext) bound).getMaxResults();
		if (maxRows > 0) {
			input.setValue("MaxResults", String.valueOf(limit > -1 ? Math.min(limit, maxRows) : maxRows));
		}
		// With no page size and no row cap the gateway answers in one request, without an iterator.
		boolean onePage = StringUtil.toInt(input.getValue("PageSize"), 0) <= 0 && limit < 0 && maxRows <= 0;
		String queryId = UUID.randomUUID().toString();
		List<ResponseElement> rows = new ArrayList<ResponseElement>();
		// One handler reads all the pages, so SalesReceiptItems' ID keeps counting across them.
		PosRequestHandler handler = new PosRequestHandler();
		try {
			while (true) {
				ServiceRequest page = newRequest(bound, queryId);
				page.getInput().putAll(input);
				if (!rows.isEmpty()) {
					page.getInput().setValue("rows@next", String.valueOf(rows.size()));
				}
				handler.execute(page);
				List<ResponseElement> read = page.takeRows();
				rows.addAll(read);
				if (read.isEmpty() || onePage) {
					break;
				}
			}
		} finally {
			BaseRequestHandler.connectionGuids.remove(queryId);
			AbstractOperation.queryCache.remove(queryId);
		}
		return toResult(meta, rows);
	}

	private ServiceRequest newRequest(Statement2 statement, String queryId) {
		ServiceRequest request = new ServiceRequest();
		request.setAttribute("connection", connection);
		request.setAttribute("query", new SqlStatement(statement));
		if (queryId != null) {
			request.setAttribute("queryid", queryId);
		}
		return request;
	}

	/**
	 * The rows with the table's columns: a field's last value, as the column's JDBC type; an empty
	 * or missing field is null.
	 */
	private ResultSet2 toResult(ColumnMetadata meta, List<ResponseElement> rows) throws Exception {
		ColumnInfo[] columns = meta.getColumns().toArray(new ColumnInfo[0]);
		Vector<Vector> data = new Vector<Vector>();
		for (ResponseElement row : rows) {
			Vector<Object> values = new Vector<Object>();
			for (ColumnInfo column : columns) {
				int count = row.getValueCount(column.getColumnName());
				String text = count == 0 ? null : row.getValueAt(column.getColumnName(), count - 1);
				values.add(StringUtil.isNullOrEmpty(text) ? null : Conversions.convert(text, column.getDataType()));
			}
			data.add(values);
		}
		return new ResultBuilder(this, null).load(columns, data);
	}

	/**
	 * A copy of the statement with the values bound to its parameters written in as literals, in its
	 * columns' values and its WHERE.
	 */
	private static Statement2 bind(Statement2 statement, BoundValueList parameters) {
		if (parameters == null || parameters.isEmpty()) {
			return statement;
		}
		Statement2 bound = (Statement2) statement.clone();
		ExpressionList<FunctionExpression> columns = new ExpressionList<FunctionExpression>();
		for (FunctionExpression column : statement.getColumns()) {
			if (column.getClass() == ColumnExpression.class && column.getValue() != null) {
				columns.add(new ColumnExpression(column.getQualifier(), column.getName(), column.getAlias(), bind(column.getValue(), parameters)));
			} else {
				columns.add(column);
			}
		}
		bound.setColumns(columns);
		bound.setWhere(bind(statement.getWhere(), parameters));
		return bound;
	}

	private static Expression bind(Expression e, BoundValueList parameters) {
		if (e instanceof Parameter && ((Parameter) e).isParameter()) {
			BoundValue value = MetaDataUtil.findBoundValue(parameters, ((Parameter) e).getName());
			return value == null ? e : toLiteral(value.getValue());
		}
		if (e instanceof Comparison) {
			Comparison c = (Comparison) e;
			return new Comparison(bind(c.getLeft(), parameters), c.getOperator(), bind(c.getRight(), parameters));
		}
		if (e instanceof AndCondition) {
			AndCondition c = (AndCondition) e;
			return new AndCondition(bind(c.getFirst(), parameters), c.getLogicalOperator(), bind(c.getSecond(), parameters));
		}
		if (e instanceof NotExpression) {
			return new NotExpression(bind(((NotExpression) e).getOperand(), parameters));
		}
		if (e instanceof InListExpression) {
			ExpressionList<Expression> items = new ExpressionList<Expression>();
			for (Expression item : ((InListExpression) e).getItems()) {
				items.add(bind(item, parameters));
			}
			return new InListExpression(items);
		}
		return e;
	}

	/**
	 * A value as the literal the request builders read: numbers as numbers, anything else as text in
	 * the form the gateway takes.
	 */
	static DateFormatSpec toLiteral(Object value) {
		if (value == null) {
			return new DateFormatSpec(Literal.nullValue());
		}
		return new DateFormatSpec(value instanceof Number ? ValueType.NUMBER : ValueType.STRING, new ValueFormatter().format(value));
	}

	@Override
	public CatalogInfo[] getAllSchemas() throws Exception {
		return new CatalogInfo[] { new CatalogInfo(NAME) };
	}

	@Override
	public SchemaInfo[] getSchema(String catalog) throws Exception {
		return matches(catalog, NAME) ? new SchemaInfo[] { new SchemaInfo(NAME, NAME) } : new SchemaInfo[0];
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
		List<TableInfo> tables = new ArrayList<TableInfo>();
		boolean typeTable = tableTypes == null || List.of(tableTypes).stream().anyMatch(t -> t.equalsIgnoreCase("TABLE"));
		if (typeTable && matches(catalog, NAME) && matches(schema, NAME)) {
			for (String name : MetaDataUtil.getTableNames(connection.getProperty("location"))) {
				if (matches(table, name)) {
					tables.add(new TableInfo(NAME, NAME, name, "TABLE", null));
				}
			}
		}
		return tables.toArray(new TableInfo[0]);
	}

	/**
	 * The columns with their schema properties (other:FilterType and the rest).
	 */
	@Override
	public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		for (TableInfo t : tablesNamed(catalog, schema, table)) {
			for (ColumnInfo c : schema(t.getName()).getColumns()) {
				if (matches(column, c.getColumnName())) {
					columns.add(c);
				}
			}
		}
		return columns.toArray(new ColumnInfo[0]);
	}

	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
		List<PrimaryKeyInfo> keys = new ArrayList<PrimaryKeyInfo>();
		for (TableInfo t : tablesNamed(catalog, schema, table)) {
			int sequence = 1;
			for (ColumnInfo c : schema(t.getName()).getColumns()) {
				if (c.isKey()) {
					keys.add(new PrimaryKeyInfo(NAME, NAME, t.getName(), c.getColumnName(), sequence++, "PK_" + t.getName()));
				}
			}
		}
		return keys.toArray(new PrimaryKeyInfo[0]);
	}

	/**
	 * The keys by which a table references its parents: a table listed in another's ChildTables
	 * holds the parent's first key column.
	 */
	@Override
	public IndexInfo[] getForeignKeys(String catalog, String schema, String table, int type) throws Exception {
		List<IndexInfo> keys = new ArrayList<IndexInfo>();
		TableInfo[] all = getTables(catalog, schema, null, null);
		for (TableInfo t : tablesNamed(catalog, schema, table)) {
			for (TableInfo parent : all) {
				ColumnMetadata parentMeta = schema(parent.getName());
				for (String child : StringUtil.split(StringUtil.valueOrDefault(parentMeta.getInput("ChildTables"), ""), ",")) {
					if (child.trim().equalsIgnoreCase(t.getName())) {
						String key = firstKey(parentMeta);
						keys.add(new IndexInfo(NAME, NAME, t.getName(), key, parent.getName(), key, 1, "FK_" + t.getName() + "_" + parent.getName()));
					}
				}
			}
		}
		return keys.toArray(new IndexInfo[0]);
	}

	/**
	 * Each table's key columns, as its one unique index.
	 */
	@Override
	public ProcedureInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
		List<ProcedureInfo> indexes = new ArrayList<ProcedureInfo>();
		for (PrimaryKeyInfo key : getPrimaryKeys(catalog, schema, table)) {
			indexes.add(new ProcedureInfo(key.catalog, key.schema, key.table, key.name, key.column, true));
		}
		return indexes.toArray(new ProcedureInfo[0]);
	}

	/**
	 * Of the optional features the point-of-sale provider offers only 8: UPSERT from a SELECT.
	 */
	public boolean supportsFeature(int feature) {
		return feature == 8;
	}

	/**
	 * The operation a table is written with in bulk; no table has one.
	 */
	public String getTableOperation(String table) {
		return null;
	}

	public String getSetting(SettingKey key) {
		return connection.getString(key, null);
	}

	private TableInfo[] tablesNamed(String catalog, String schema, String table) throws Exception {
		TableInfo[] tables = getTables(catalog, schema, table, null);
		if (table != null && tables.length == 0) {
			// Unknown names get the schema reader's error.
			schema(table);
		}
		return tables;
	}

	private ColumnMetadata schema(String table) throws Exception {
		return MetaDataUtil.getTableMetadata(connection, table);
	}

	private static String firstKey(ColumnMetadata meta) {
		for (ColumnInfo c : meta.getColumns()) {
			if (c.isKey()) {
				return c.getColumnName();
			}
		}
		return null;
	}

	/**
	 * A null filter matches every name; otherwise names match ignoring case.
	 */
	private static boolean matches(String filter, String name) {
		return filter == null || filter.equalsIgnoreCase(name);
	}

	/**
	 * The point-of-sale gateway runs no CREATE, so replication status is kept on a connection of
	 * its own; a destination is told apart by the cache properties.
	 */
	@Override
	public ServerContext getServerContext() {
		ServerContext server = new ServerContext();
		server.supportedStatements = new String[] { "SELECT", "INSERT", "UPDATE", "DELETE" };
		server.keyColumns = new String[] { "CacheLocation", "CacheDriver", "CacheConnection" };
		server.separateStatusConnection = true;
		return server;
	}

	@Override
	public Hashtable getOptions() {
		return new Hashtable();
	}

	@Override
	public void setMode(int mode) {
	}

	@Override
	public Hashtable getPropertyTable() {
		return connection.getPropertyTable();
	}
}
