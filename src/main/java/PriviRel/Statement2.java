package PriviRel;

/**
 * Base of every parsed statement. It keeps the dialect that parsed it and, where the statement has
 * them, its tables (the first is the target), its column list and its condition (WHERE). The
 * condition is also called where and criteria.
 */
public abstract class Statement2 implements SqlElement, Cloneable
{
	private SqlDialect owner;
	private ExpressionList<Table> tables = new ExpressionList<Table>();
	private ExpressionList<FunctionExpression> columns = new ExpressionList<FunctionExpression>();
	private Expression where;

	protected Statement2(SqlDialect dialect)
	{
		this.owner = dialect;
	}

	/**
	 * The dialect that parsed the statement; null for statements built in code.
	 */
	public SqlDialect getOwner()
	{
		return owner;
	}

	public StatementType getStatementType()
	{
		return StatementType.OTHER;
	}

	public Table getTable()
	{
		return tables.isEmpty() ? null : tables.get(0);
	}

	public void setTable(Table table)
	{
		if (tables.isEmpty())
			tables.add(table);
		else
			tables.set(0, table);
	}

	public String getTableName()
	{
		Table t = getTable();
		return t == null ? null : t.getName();
	}

	public ExpressionList<Table> getTables()
	{
		return tables;
	}

	public void setTables(ExpressionList<Table> tables)
	{
		this.tables = tables;
	}

	public ExpressionList<FunctionExpression> getColumns()
	{
		return columns;
	}

	@SuppressWarnings("unchecked")
	public void setColumns(ExpressionList<? extends FunctionExpression> columns)
	{
		this.columns = (ExpressionList<FunctionExpression>)columns;
	}

	public Expression getWhere()
	{
		return where;
	}

	public Expression getCondition()
	{
		return where;
	}

	public Expression getCriteria()
	{
		return where;
	}

	public void setWhere(Expression where)
	{
		this.where = where;
	}

	public void setCondition(Expression condition)
	{
		this.where = condition;
	}

	/**
	 * ANDs the condition onto the one the statement has.
	 */
	public void addCondition(Expression condition)
	{
		where = where == null ? condition : new AndCondition(where, LogicalOperator.And, condition);
	}

	/**
	 * The @name parameters of the statement in the order they are written, nested queries
	 * included.
	 */
	public ExpressionList<DateFormatSpec> getParameters()
	{
		final ExpressionList<DateFormatSpec> result = new ExpressionList<DateFormatSpec>();
		StatementVisitor collector = new StatementVisitor()
		{
			@Override
			public void visit(Statement2 statement)
			{
			}

			@Override
			public void visit(Expression expression)
			{
				if (expression instanceof DateFormatSpec && ExpressionParser.isParameter(expression))
					result.add((DateFormatSpec)expression);
			}
		};
		try
		{
			accept(collector);
		}
		catch (Exception e)
		{
			// The collector throws nothing; only an override of accept could.
			throw new IllegalStateException(e);
		}
		return result;
	}

	public void accept(StatementVisitor v) throws Exception
	{
		acceptVisitor(v);
	}

	/**
	 * Visits the statement, then its columns and its condition.
	 */
	public void acceptVisitor(StatementVisitor visitor) throws Exception
	{
		visitor.visit(this);
		for (FunctionExpression c : columns)
			c.accept(visitor);
		if (where != null)
			where.accept(visitor);
	}

	@Override
	public abstract Object clone();

	/**
	 * Copies the base state; the lists are copied, their items shared.
	 */
	protected void copyFrom(Statement2 source)
	{
		owner = source.owner;
		tables = new ExpressionList<Table>();
		tables.addAll(source.tables);
		columns = new ExpressionList<FunctionExpression>();
		columns.addAll(source.columns);
		where = source.where;
	}

	/**
	 * The statement as SQL in the driver's dialect.
	 */
	@Override
	public String toString()
	{
		try
		{
			return SqlDialects.current().toSql(this);
		}
		catch (Exception e)
		{
			return getClass().getSimpleName();
		}
	}
}
