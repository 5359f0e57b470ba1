package PriviRel;

/**
 * An item of a column list: a column, a function call, * or t.*, or an assignment such as the
 * col = value of SET and VALUES. It has a name, may have a table qualifier and an alias, and may
 * carry a value (the right side of the assignment).
 */
public abstract class FunctionExpression extends Expression implements ColumnExpression2, ColumnItem
{
	private String name;
	private Table table;
	private String alias;
	private Expression value;
	private ExpressionList<Expression> modifiers;

	protected FunctionExpression(Table table, String name, String alias, Expression value)
	{
		this.table = table;
		this.name = name;
		this.alias = alias;
		this.value = value;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	public boolean hasAlias()
	{
		return alias != null && alias.length() > 0;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	/**
	 * The table the item is qualified with (t in t.col), or null.
	 */
	public Table getTable()
	{
		return table;
	}

	public Table getQualifier()
	{
		return table;
	}

	public boolean hasQualifier()
	{
		return table != null;
	}

	/**
	 * The value assigned to the item (the right side of col = value), or null.
	 */
	public Expression getValue()
	{
		return value;
	}

	public Expression getExpression()
	{
		return value;
	}

	public Expression getRight()
	{
		return value;
	}

	/**
	 * The parenthesised list that follows the name: a function's arguments. Null for a plain
	 * column.
	 */
	public ExpressionList<Expression> getModifiers()
	{
		return modifiers;
	}

	public boolean hasModifiers()
	{
		return modifiers != null;
	}

	protected void setModifiers(ExpressionList<Expression> modifiers)
	{
		this.modifiers = modifiers;
	}

	@Override
	public void accept(StatementVisitor visitor) throws Exception
	{
		visitor.visit(this);
		if (modifiers != null)
		{
			for (Expression e : modifiers)
			{
				if (e != null)
					e.accept(visitor);
			}
		}
		if (value != null)
			value.accept(visitor);
	}
}
