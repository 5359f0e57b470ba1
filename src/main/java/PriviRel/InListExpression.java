package PriviRel;

/**
 * The parenthesised list on the right of IN: x IN (1, 2, 3).
 */
public class InListExpression extends Expression
{
	private final ExpressionList<Expression> items;

	public InListExpression(ExpressionList<Expression> items)
	{
		this.items = items;
	}

	public ExpressionList<Expression> getItems()
	{
		return items;
	}

	@Override
	public void accept(StatementVisitor visitor) throws Exception
	{
		visitor.visit(this);
		for (Expression e : items)
			e.accept(visitor);
	}
}
