package PriviRel;

/**
 * A call name(arguments). CASE is a call too: its first argument is the operand (null when there is
 * none), then WHEN and THEN values in pairs, then the ELSE value if any. Unary minus is NEGATE(x),
 * MySQL's @@name is MYSQL_SYSTEM_VARIABLE('name', 'scope').
 */
public class FunctionCall extends FunctionExpression
{
	private Expression filter;
	private Expression over;

	public FunctionCall(String name, ExpressionList<? extends Criteria> arguments)
	{
		this(name, (String)null, arguments);
	}

	public FunctionCall(String name, String alias, ExpressionList<? extends Criteria> arguments)
	{
		super(null, name, alias, null);
		setArguments(arguments);
	}

	public FunctionCall(String name, Table qualifier, ExpressionList<? extends Criteria> arguments)
	{
		super(qualifier, name, null, null);
		setArguments(arguments);
	}

	/**
	 * A call with an aggregate FILTER and a window OVER; withArguments false writes the name alone,
	 * with no parentheses.
	 */
	public FunctionCall(String name, ExpressionList<? extends Criteria> arguments, Expression filter, boolean withArguments, Expression over)
	{
		super(null, name, null, null);
		if (withArguments)
			setArguments(arguments);
		this.filter = filter;
		this.over = over;
	}

	@SuppressWarnings("unchecked")
	private void setArguments(ExpressionList<? extends Criteria> arguments)
	{
		setModifiers(arguments == null ? new ExpressionList<Expression>() : (ExpressionList<Expression>)arguments);
	}

	public ExpressionList<Expression> getArguments()
	{
		return hasModifiers() ? getModifiers() : new ExpressionList<Expression>();
	}

	public Expression getFilter()
	{
		return filter;
	}

	public Expression getOver()
	{
		return over;
	}
}
