package PriviRel;

/**
 * A SELECT: SELECT [DISTINCT] columns [FROM tables and JOINs] [WHERE] [GROUP BY] [HAVING]
 * [ORDER BY] [LIMIT n [OFFSET m] | LIMIT m, n]. Non-column items of the select list are held as
 * WrappedExpression.
 */
public class ParseContext extends SimpleQuery implements SelectClause
{
	private ExpressionList<JoinInfo> joins = new ExpressionList<JoinInfo>();
	private ExpressionList<Expression> groupBy = new ExpressionList<Expression>();
	private Expression having;
	private ExpressionList<OrderItem> orderBy = new ExpressionList<OrderItem>();
	private Expression limit;
	private Expression offset;

	public ParseContext(SqlDialect dialect)
	{
		super(dialect);
	}

	/**
	 * Reads a SELECT from the stream, which must be at the SELECT keyword. Reading stops at the
	 * first token that cannot continue it.
	 */
	public ParseContext(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		t.expect("SELECT");
		if (t.accept("DISTINCT"))
			setDistinct(true);
		else
			t.accept("ALL");
		ExpressionList<FunctionExpression> columns = new ExpressionList<FunctionExpression>();
		do
		{
			columns.add(readColumn(t, dialect));
		}
		while (t.accept(","));
		setColumns(columns);
		if (t.accept("FROM"))
		{
			getTables().add(ExpressionParser.parseTableItem(t, dialect));
			while (true)
			{
				if (t.accept(","))
				{
					getTables().add(ExpressionParser.parseTableItem(t, dialect));
					continue;
				}
				String joinType = readJoinType(t);
				if (joinType == null)
					break;
				Table joined = ExpressionParser.parseTableItem(t, dialect);
				Expression on = null;
				if (!joinType.equals("CROSS"))
				{
					t.expect("ON");
					on = ExpressionParser.parse(t, dialect);
				}
				joins.add(new JoinInfo(joinType, joined, on));
			}
		}
		if (t.accept("WHERE"))
			setWhere(ExpressionParser.parse(t, dialect));
		if (t.accept("GROUP"))
		{
			t.expect("BY");
			groupBy = ExpressionParser.parseList(t, dialect);
		}
		if (t.accept("HAVING"))
			having = ExpressionParser.parse(t, dialect);
		if (t.accept("ORDER"))
		{
			t.expect("BY");
			do
			{
				Expression e = ExpressionParser.parse(t, dialect);
				boolean descending = t.accept("DESC");
				if (!descending)
					t.accept("ASC");
				orderBy.add(new OrderItem(e, descending));
			}
			while (t.accept(","));
		}
		if (t.accept("LIMIT"))
		{
			limit = ExpressionParser.parse(t, dialect);
			if (t.accept(","))
			{
				// MySQL's LIMIT offset, count
				offset = limit;
				limit = ExpressionParser.parse(t, dialect);
			}
			else if (t.accept("OFFSET"))
			{
				offset = ExpressionParser.parse(t, dialect);
			}
		}
	}

	private static FunctionExpression readColumn(TokenStream t, SqlDialect dialect) throws Exception
	{
		Expression e = ExpressionParser.parse(t, dialect);
		FunctionExpression column = e instanceof FunctionExpression ? (FunctionExpression)e : new WrappedExpression(e);
		if (!(column instanceof AllColumns))
		{
			String alias = ExpressionParser.parseAlias(t);
			if (alias != null)
				column.setAlias(alias);
		}
		return column;
	}

	/**
	 * Reads [INNER | LEFT [OUTER] | RIGHT [OUTER] | FULL [OUTER] | CROSS] JOIN; null when no join
	 * follows.
	 */
	private static String readJoinType(TokenStream t) throws Exception
	{
		if (t.accept("JOIN"))
			return "INNER";
		for (String type : new String[] { "INNER", "LEFT", "RIGHT", "FULL", "CROSS" })
		{
			if (t.accept(type))
			{
				t.accept("OUTER");
				t.expect("JOIN");
				return type;
			}
		}
		return null;
	}

	@Override
	public StatementType getStatementType()
	{
		return StatementType.SELECT;
	}

	public ExpressionList<JoinInfo> getJoins()
	{
		return joins;
	}

	public ExpressionList<Expression> getGroupBy()
	{
		return groupBy;
	}

	public Expression getHaving()
	{
		return having;
	}

	public void setHaving(Expression having)
	{
		this.having = having;
	}

	public ExpressionList<OrderItem> getOrderBy()
	{
		return orderBy;
	}

	public Expression getLimit()
	{
		return limit;
	}

	public void setLimit(Expression limit)
	{
		this.limit = limit;
	}

	public Expression getOffset()
	{
		return offset;
	}

	@Override
	public int getMaxResults()
	{
		if (limit instanceof Parameter && limit.getLiteral() != null && limit.getLiteral().getType() == ValueType.NUMBER)
		{
			try
			{
				return Integer.parseInt(limit.getLiteral().getValue(null));
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
		}
		return -1;
	}

	/**
	 * The first table of FROM when it is a named table; null for a SELECT in parentheses and for
	 * no FROM.
	 */
	public Table getTableReference()
	{
		Table t = getTable();
		return t == null || t.getSubquery() != null ? null : t;
	}

	/**
	 * Gives the parts the equalities of the WHERE's AND chain between a column and a literal, such
	 * as TABLE_NAME = 'Customers', so they learn the object names the query asks for.
	 */
	public void resolve(ObjectNameParts parts)
	{
		resolve(getWhere(), parts);
	}

	private static void resolve(Expression e, ObjectNameParts parts)
	{
		if (e instanceof AndCondition && ((AndCondition)e).getLogicalOperator() == LogicalOperator.And)
		{
			resolve(((AndCondition)e).getFirst(), parts);
			resolve(((AndCondition)e).getSecond(), parts);
		}
		else if (e instanceof Comparison && ((Comparison)e).getOperator() == ComparisonOperator.EQUAL)
		{
			Expression left = ((Comparison)e).getLeft(), right = ((Comparison)e).getRight();
			if (right instanceof ColumnExpression)
			{
				Expression swap = left;
				left = right;
				right = swap;
			}
			if (left instanceof ColumnExpression && ((ColumnExpression)left).getValue() == null && right instanceof Parameter
					&& !((Parameter)right).isParameter() && ((Parameter)right).getValue() != null)
				parts.setValue(((ColumnExpression)left).getName(), ((Parameter)right).getValue().toString());
		}
	}

	/**
	 * Visits the statement, then the columns, tables in parentheses, joins, WHERE, GROUP BY,
	 * HAVING, ORDER BY and LIMIT in the order they are written.
	 */
	@Override
	public void acceptVisitor(StatementVisitor visitor) throws Exception
	{
		visitor.visit(this);
		for (FunctionExpression c : getColumns())
			c.accept(visitor);
		for (Table t : getTables())
		{
			if (t.getSubquery() != null)
				t.getSubquery().accept(visitor);
		}
		for (JoinInfo j : joins)
		{
			if (j.getTable().getSubquery() != null)
				j.getTable().getSubquery().accept(visitor);
			if (j.getCondition() != null)
				j.getCondition().accept(visitor);
		}
		if (getWhere() != null)
			getWhere().accept(visitor);
		for (Expression e : groupBy)
			e.accept(visitor);
		if (having != null)
			having.accept(visitor);
		for (OrderItem o : orderBy)
			o.accept(visitor);
		if (limit != null)
			limit.accept(visitor);
		if (offset != null)
			offset.accept(visitor);
	}

	@Override
	public Object clone()
	{
		ParseContext result = new ParseContext(getOwner());
		result.copyFrom(this);
		return result;
	}

	@Override
	protected void copyFrom(Statement2 source)
	{
		super.copyFrom(source);
		ParseContext p = (ParseContext)source;
		joins = new ExpressionList<JoinInfo>();
		joins.addAll(p.joins);
		groupBy = new ExpressionList<Expression>();
		groupBy.addAll(p.groupBy);
		having = p.having;
		orderBy = new ExpressionList<OrderItem>();
		orderBy.addAll(p.orderBy);
		limit = p.limit;
		offset = p.offset;
	}
}
