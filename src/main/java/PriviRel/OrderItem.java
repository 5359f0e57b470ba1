/*
 * Holds one ORDER BY entry of a parsed SELECT; accept visits the item itself before its
 * expression, so a visitor meets the direction first.
 */
package PriviRel;

/**
 * One ORDER BY item: an expression and its direction.
 */
public class OrderItem extends Expression
{
	private final Expression expression;
	private final boolean descending;

	public OrderItem(Expression expression, boolean descending)
	{
		this.expression = expression;
		this.descending = descending;
	}

	public Expression getExpression()
	{
		return expression;
	}

	/**
	 * False means ascending, which the parser gives both for ASC and for no direction.
	 */
	public boolean isDescending()
	{
		return descending;
	}

	@Override
	public void accept(StatementVisitor visitor) throws Exception
	{
		visitor.visit(this);
		expression.accept(visitor);
	}
}
