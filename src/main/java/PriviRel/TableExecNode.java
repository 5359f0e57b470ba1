package PriviRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The rows of one table of a SELECT: a derived table's query run on its own, a table registered on
 * the connection (the sys_ tables), or a table of the source, read with the columns the query uses
 * and the WHERE comparisons the source filters on (its columns' other:FilterType: single takes =,
 * multi = and IN, range one lower and one upper bound). The engine still applies the whole WHERE.
 */
public class TableExecNode implements ExecNode {
	private final SessionBase session;
	private final ExecModel model;
	private final Table table;
	private final DataCache cache;
	private final NodeContext context;
	private final ExpressionEvaluator.Layout layout = new ExpressionEvaluator.Layout();
	private final List<Object[]> rows = new ArrayList<Object[]>();

	public TableExecNode(SessionBase session, ExecModel model, Table table, NodeMode mode, DataCache cache, boolean progress, NodeContext context) {
		this.session = session;
		this.model = model;
		this.table = table;
		this.cache = cache;
		this.context = context;
	}

	@Override
	public void execute() throws Exception {
		ResultSet2 result;
		TableSource registered = model.getConnection().getTableSources().get(table.getName().toLowerCase());
		if (table.getSubquery() != null) {
			ResultBuilder derived = new ResultBuilder(model);
			derived.run(table.getSubquery(), context.parameters, -1);
			result = derived;
		} else if (registered != null) {
			result = (ResultSet2) registered.execute();
		} else if (MetadataProvider.isSystemTable(table)) {
			// INFORMATION_SCHEMA and the privilege tables: the connection's system connection makes
			// the rows, from the query itself when it reads this table alone.
			ParseContext query = context.query;
			if (query.getTables().size() != 1 || !query.getJoins().isEmpty()) {
				query = new ParseContext(null);
				query.getTables().add(new Table(table.getCatalog(), table.getSchema(), table.getName()));
				query.getColumns().add(new AllColumns());
			}
			result = (ResultSet2) model.getConnection().getSystemConnection().executeSystemQuery(
					new PreparedQueryImpl(model.getConnection(), new QueryRequest(new SqlStatement(query), 1)), new ParameterBinder(context.parameters), context.maxRows);
		} else {
			result = fetch();
		}
		ColumnInfo[] columns = result.getColumns();
		layout.add(table.getAlias(), table.getName(), columns);
		result.absolute(0);
		while (result.next()) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = result.getObject(i);
			}
			rows.add(row);
		}
	}

	private ResultSet2 fetch() throws Exception {
		ParseContext query = context.query;
		ParseContext fetch = new ParseContext(null);
		fetch.getTables().add(new Table(table.getCatalog(), table.getSchema(), table.getName()));
		Hashtable<String, ColumnInfo> known = new Hashtable<String, ColumnInfo>();
		for (ColumnInfo c : session.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null)) {
			known.put(c.getColumnName().toLowerCase(), c);
		}
		fetch.setColumns(usedColumns(query, known));
		Expression where = null;
		for (Expression e : pushable(query, known)) {
			where = where == null ? e : new AndCondition(where, LogicalOperator.And, e);
		}
		fetch.setWhere(where);
		// The row cap goes to the source only for a lone table whose rows all reach the result.
		boolean plain = query.getTables().size() == 1 && query.getJoins().isEmpty() && query.getWhere() == null && query.getGroupBy().isEmpty()
				&& query.getHaving() == null && query.getOrderBy().isEmpty() && !query.isDistinct();
		for (FunctionExpression item : query.getColumns()) {
			plain &= !ExpressionEvaluator.hasAggregate(item);
		}
		int cap = context.maxRows;
		if (plain && query.getLimit() instanceof Parameter && ((Parameter) query.getLimit()).getValue() instanceof Number) {
			int limit = ((Number) ((Parameter) query.getLimit()).getValue()).intValue();
			if (query.getOffset() instanceof Parameter && ((Parameter) query.getOffset()).getValue() instanceof Number) {
				limit += ((Number) ((Parameter) query.getOffset()).getValue()).intValue();
			}
			cap = cap > 0 ? Math.min(cap, limit) : limit;
		}
		if (plain && cap > 0) {
			fetch.setLimit(new Parameter(ValueType.NUMBER, String.valueOf(cap)));
		}
		String key = fetch.toString();
		ResultBuilder cached = cache.get(key);
		if (cached != null) {
			return cached;
		}
		ResultSet2 result = session.executeWithCache(new PreparedQueryImpl(model.getConnection(), new QueryRequest(new SqlStatement(fetch), 1)),
				context.parameters, 0);
		if (result instanceof ResultBuilder) {
			cache.put(key, (ResultBuilder) result);
		}
		return result;
	}

	/**
	 * Whether a column reference may name this table's column: qualified by its alias or name, or
	 * unqualified in a query of this table alone.
	 */
	private boolean mine(ColumnExpression c, Hashtable<String, ColumnInfo> known) {
		Table q = c.getTableReference();
		if (q == null) {
			return context.query.getTables().size() + context.query.getJoins().size() == 1 && known.containsKey(c.getName().toLowerCase());
		}
		return q.getName().equalsIgnoreCase(table.getName()) || q.getName().equalsIgnoreCase(table.getAlias());
	}

	/**
	 * The columns of this table the query names, or * when it names all of them or cannot tell.
	 */
	private ExpressionList<FunctionExpression> usedColumns(ParseContext query, Hashtable<String, ColumnInfo> known) throws Exception {
		List<String> names = new ArrayList<String>();
		boolean[] all = new boolean[1];
		query.accept(new StatementVisitor() {
			@Override
			public void visit(Statement2 statement) {
			}

			@Override
			public void visit(Expression e) {
				if (e instanceof TableReference) {
					all[0] |= mineTable(((TableReference) e).getTable());
				} else if (e instanceof AllColumns) {
					all[0] = true;
				} else if (e instanceof ColumnExpression && !(e instanceof AllColumns)) {
					ColumnExpression c = (ColumnExpression) e;
					if (c.getValue() == null && mine(c, known) && known.containsKey(c.getName().toLowerCase())) {
						names.add(known.get(c.getName().toLowerCase()).getColumnName());
					} else if (c.getValue() == null && c.getTableReference() == null) {
						// An unqualified column of a join may be this table's.
						all[0] |= known.containsKey(c.getName().toLowerCase());
					}
				}
			}
		});
		ExpressionList<FunctionExpression> columns = new ExpressionList<FunctionExpression>();
		if (all[0] || names.isEmpty()) {
			columns.add(new AllColumns());
		} else {
			for (String name : names) {
				if (columns.stream().noneMatch(c -> c.getName().equalsIgnoreCase(name))) {
					columns.add(new ColumnExpression(name));
				}
			}
		}
		return columns;
	}

	private boolean mineTable(Table t) {
		return t.getName().equalsIgnoreCase(table.getName()) || t.getName().equalsIgnoreCase(table.getAlias());
	}

	/**
	 * The comparisons of the WHERE's AND chain the source filters on, written with unqualified
	 * columns and literal values; a range column gives at most its first lower and first upper
	 * bound, next to each other.
	 */
	private List<Expression> pushable(ParseContext query, Hashtable<String, ColumnInfo> known) throws Exception {
		List<Expression> conjuncts = new ArrayList<Expression>();
		split(query.getWhere(), conjuncts);
		List<Expression> result = new ArrayList<Expression>();
		Hashtable<String, Expression[]> ranges = new Hashtable<String, Expression[]>();
		for (Expression e : conjuncts) {
			if (!(e instanceof Comparison) || !(((Comparison) e).getLeft() instanceof ColumnExpression)) {
				continue;
			}
			Comparison c = (Comparison) e;
			ColumnExpression column = (ColumnExpression) c.getLeft();
			ColumnInfo info = known.get(column.getName().toLowerCase());
			if (column.getValue() != null || !mine(column, known) || info == null) {
				continue;
			}
			String filter = StringUtil.valueOrDefault(info.getProperty("other:FilterType"), "").toLowerCase();
			ComparisonOperator op = c.getOperator();
			ColumnExpression plain = new ColumnExpression(info.getColumnName());
			if (op == ComparisonOperator.IN && filter.equals("multi") && c.getRight() instanceof InListExpression) {
				StringBuilder values = new StringBuilder();
				for (Expression item : ((InListExpression) c.getRight()).getItems()) {
					Object v = literal(item);
					if (v == null || v.toString().contains(",")) {
						values = null;
						break;
					}
					values.append(values.length() > 0 ? "," : "").append(v);
				}
				if (values != null) {
					result.add(new Comparison(plain, ComparisonOperator.EQUAL, new DateFormatSpec(ValueType.STRING, values.toString())));
				}
				continue;
			}
			Object value = literal(c.getRight());
			if (value == null) {
				continue;
			}
			DateFormatSpec spec = new DateFormatSpec(value instanceof Number ? ValueType.NUMBER : ValueType.STRING, new ValueFormatter().format(value));
			if (op == ComparisonOperator.EQUAL && (filter.equals("single") || (filter.equals("multi") && !value.toString().contains(",")))) {
				result.add(new Comparison(plain, op, spec));
			} else if (filter.equals("range") && op != ComparisonOperator.EQUAL && op != ComparisonOperator.NOT_EQUAL && op != ComparisonOperator.LIKE) {
				Expression[] bounds = ranges.computeIfAbsent(plain.getName().toLowerCase(), k -> new Expression[2]);
				int side = op == ComparisonOperator.BIGGER || op == ComparisonOperator.BIGGER_EQUAL ? 0 : 1;
				if (op != ComparisonOperator.IN && op != ComparisonOperator.IS && op != ComparisonOperator.IS_NOT && bounds[side] == null) {
					bounds[side] = new Comparison(plain, op, spec);
				}
			}
		}
		for (Expression[] bounds : ranges.values()) {
			for (Expression bound : bounds) {
				if (bound != null) {
					result.add(bound);
				}
			}
		}
		return result;
	}

	private static void split(Expression e, List<Expression> conjuncts) {
		if (e instanceof AndCondition && ((AndCondition) e).getLogicalOperator() == LogicalOperator.And) {
			split(((AndCondition) e).getFirst(), conjuncts);
			split(((AndCondition) e).getSecond(), conjuncts);
		} else if (e != null) {
			conjuncts.add(e);
		}
	}

	/**
	 * The value of a literal or bound parameter, or null for anything else or NULL.
	 */
	private Object literal(Expression e) {
		if (!(e instanceof Parameter)) {
			return null;
		}
		Parameter p = (Parameter) e;
		if (!p.isParameter()) {
			return p.getValue();
		}
		BoundValue bound = context.parameters == null ? null : context.parameters.find(p.getName());
		return bound == null ? null : bound.getValue();
	}

	@Override
	public ExpressionEvaluator.Layout getLayout() {
		return layout;
	}

	@Override
	public List<Object[]> getRows() {
		return rows;
	}
}
