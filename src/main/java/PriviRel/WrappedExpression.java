package PriviRel;

/**
 * Any expression carried where a column-list item is expected: SELECT 1, SELECT a + b AS s, or a
 * rewritten call such as INSTR(...) - 1. It is written as its inner expression; its name is the
 * alias, else that expression's SQL text.
 */
public class WrappedExpression extends FunctionExpression
{
	public WrappedExpression(Expression inner)
	{
		super(null, null, null, inner);
	}

	public Expression getInner()
	{
		return getValue();
	}

	@Override
	public String getName()
	{
		return hasAlias() ? getAlias() : getValue().toString();
	}
}
