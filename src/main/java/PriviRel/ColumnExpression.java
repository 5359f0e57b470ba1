package PriviRel;

/**
 * A column, optionally qualified by its table, aliased, or assigned a value as in SET col = value
 * and INSERT (col) VALUES (value).
 */
public class ColumnExpression extends FunctionExpression
{
	public ColumnExpression(String name)
	{
		super(null, name, null, null);
	}

	public ColumnExpression(String name, Expression value)
	{
		super(null, name, null, value);
	}

	public ColumnExpression(Table table, String name, String alias)
	{
		super(table, name, alias, null);
	}

	public ColumnExpression(Table table, String name, ExpressionList<Expression> modifiers, String alias)
	{
		super(table, name, alias, null);
		setModifiers(modifiers);
	}

	public ColumnExpression(Table table, String name, String alias, Expression value)
	{
		super(table, name, alias, value);
	}

	/**
	 * The table the column is qualified with, whose getTableKey finds its metadata; null when
	 * unqualified.
	 */
	public Table getTableReference()
	{
		return getTable();
	}
}
