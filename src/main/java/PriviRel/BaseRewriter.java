package PriviRel;

/**
 * Rewrites a statement into a copy, step by step: its select-list and SET items, its tables, joins
 * and criteria (WHERE, GROUP BY, HAVING, ORDER BY), every call through the context's rewriters.
 * Subclasses change single steps. The statement given is not changed. The statement's own tables
 * go through the table step only with rewriteTopLevelTables; queries in parentheses (derived
 * tables, values and IN lists of a SELECT) are rewritten only with rewriteSubQueries, their
 * tables included.
 */
public class BaseRewriter
{
	protected final RewriteContext context;
	private final boolean rewriteTopLevelTables;
	private final boolean rewriteSubQueries;

	public BaseRewriter(RewriteContext context, boolean rewriteTopLevelTables, boolean rewriteSubQueries)
	{
		this.context = context;
		this.rewriteTopLevelTables = rewriteTopLevelTables;
		this.rewriteSubQueries = rewriteSubQueries;
	}

	public Statement2 rewrite(Statement2 statement) throws Exception
	{
		return rewrite(statement, rewriteTopLevelTables);
	}

	private Statement2 rewrite(Statement2 statement, boolean withTables) throws Exception
	{
		Statement2 s = (Statement2)statement.clone();
		ExpressionList<FunctionExpression> columns = new ExpressionList<FunctionExpression>();
		for (FunctionExpression c : s.getColumns())
		{
			FunctionExpression r = rewrite(c);
			// A rewritten select item keeps its alias, or the name it was written with.
			if (r != c && !r.hasAlias() && s instanceof ParseContext && (c.hasAlias() || !c.getName().equals(r.getName())))
				r.setAlias(c.hasAlias() ? c.getAlias() : c.getName());
			columns.add(r);
		}
		s.setColumns(columns);
		ExpressionList<Table> tables = s.getTables();
		for (int i = 0; withTables && i < tables.size(); i++)
			tables.set(i, rewrite(tables.get(i)));
		if (s instanceof ParseContext)
		{
			ParseContext p = (ParseContext)s;
			ExpressionList<JoinInfo> joins = p.getJoins();
			for (int i = 0; i < joins.size(); i++)
			{
				JoinInfo j = joins.get(i);
				joins.set(i, new JoinInfo(j.getJoinType(), withTables ? rewrite(j.getTable()) : j.getTable(), rewrite(j.getCondition())));
			}
			ExpressionList<Expression> groupBy = p.getGroupBy();
			for (int i = 0; i < groupBy.size(); i++)
				groupBy.set(i, rewrite(groupBy.get(i)));
			p.setHaving(rewrite(p.getHaving()));
			ExpressionList<OrderItem> orderBy = p.getOrderBy();
			for (int i = 0; i < orderBy.size(); i++)
			{
				Expression e = rewrite(orderBy.get(i).getExpression());
				if (e != orderBy.get(i).getExpression())
					orderBy.set(i, new OrderItem(e, orderBy.get(i).isDescending()));
			}
		}
		s.setWhere(rewrite(s.getWhere()));
		return s;
	}

	/**
	 * An item or call: first through the context's rewriters (then the result again), else its
	 * arguments or value rewritten. A call rebuilt keeps its name, qualifier or alias, and
	 * arguments; the parser gives calls no FILTER or OVER.
	 */
	protected FunctionExpression rewrite(FunctionExpression expr) throws Exception
	{
		Expression r = context.rewrite(expr);
		if (r != expr)
			return r instanceof FunctionExpression ? rewrite((FunctionExpression)r) : new WrappedExpression(rewrite(r));
		if (expr instanceof FunctionCall)
		{
			FunctionCall f = (FunctionCall)expr;
			ExpressionList<Expression> args = new ExpressionList<Expression>();
			boolean changed = false;
			for (Expression a : f.getArguments())
			{
				Expression b = rewrite(a);
				changed |= b != a;
				args.add(b);
			}
			if (!changed)
				return expr;
			FunctionCall copy = f.hasQualifier() ? new FunctionCall(f.getName(), f.getQualifier(), args) : new FunctionCall(f.getName(), args);
			copy.setAlias(f.getAlias());
			return copy;
		}
		if (expr instanceof WrappedExpression)
		{
			Expression inner = rewrite(((WrappedExpression)expr).getInner());
			if (inner == ((WrappedExpression)expr).getInner())
				return expr;
			WrappedExpression w = new WrappedExpression(inner);
			w.setAlias(expr.getAlias());
			return w;
		}
		if (expr instanceof ColumnExpression && expr.getValue() != null)
		{
			Expression value = rewrite(expr.getValue());
			return value == expr.getValue() ? expr : new ColumnExpression(expr.getTable(), expr.getName(), expr.getAlias(), value);
		}
		return expr;
	}

	/**
	 * A table: a derived table's query is rewritten with rewriteSubQueries; a named table stays.
	 */
	protected Table rewrite(Table t) throws Exception
	{
		if (t.getSubquery() == null || !rewriteSubQueries)
			return t;
		return new Table((SubQuery)rewrite(t.getSubquery(), true), t.getAlias());
	}

	/**
	 * Any expression, null included: its parts rewritten, rebuilt only when a part changed.
	 */
	protected Expression rewrite(Expression expr) throws Exception
	{
		if (expr instanceof FunctionExpression)
			return rewrite((FunctionExpression)expr);
		if (expr instanceof Comparison)
		{
			Comparison c = (Comparison)expr;
			Expression left = rewrite(c.getLeft());
			Expression right = rewrite(c.getRight());
			return left == c.getLeft() && right == c.getRight() ? expr : new Comparison(left, c.getOperator(), right);
		}
		if (expr instanceof AndCondition)
		{
			AndCondition a = (AndCondition)expr;
			Expression first = rewrite(a.getFirst());
			Expression second = rewrite(a.getSecond());
			return first == a.getFirst() && second == a.getSecond() ? expr : new AndCondition(first, a.getLogicalOperator(), second);
		}
		if (expr instanceof NotExpression)
		{
			Expression operand = rewrite(((NotExpression)expr).getOperand());
			return operand == ((NotExpression)expr).getOperand() ? expr : new NotExpression(operand);
		}
		if (expr instanceof BinaryExpression)
		{
			BinaryExpression b = (BinaryExpression)expr;
			Expression left = rewrite(b.getLeft());
			Expression right = rewrite(b.getRight());
			return left == b.getLeft() && right == b.getRight() ? expr : new BinaryExpression(b.getOperator(), left, right);
		}
		if (expr instanceof InListExpression)
		{
			ExpressionList<Expression> items = new ExpressionList<Expression>();
			boolean changed = false;
			for (Expression item : ((InListExpression)expr).getItems())
			{
				Expression r = rewrite(item);
				changed |= r != item;
				items.add(r);
			}
			return changed ? new InListExpression(items) : expr;
		}
		if (expr instanceof ValueExpression && rewriteSubQueries)
			return new ValueExpression((QueryBase)rewrite(((ValueExpression)expr).getSubquery(), true));
		return expr;
	}
}
