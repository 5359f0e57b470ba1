package PriviRel;

/**
 * A value put among the columns of a query, such as a SET value evaluated beforehand.
 */
public class Assignment extends WrappedExpression
{
	public Assignment(Expression value)
	{
		super(value);
	}
}
