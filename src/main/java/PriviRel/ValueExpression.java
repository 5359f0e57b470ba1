package PriviRel;

/**
 * A SELECT in parentheses used as a value: a scalar subquery, or the list of x IN (SELECT ...).
 */
public class ValueExpression extends Expression
{
	private final QueryBase subquery;

	public ValueExpression(QueryBase subquery)
	{
		this.subquery = subquery;
	}

	public QueryBase getSubquery()
	{
		return subquery;
	}

	@Override
	public void accept(StatementVisitor visitor) throws Exception
	{
		visitor.visit(this);
		subquery.accept(visitor);
	}
}
