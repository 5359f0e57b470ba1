package PriviRel;

/**
 * What the request builders read of a SELECT; ParseContext implements it.
 */
public interface SelectQuery
{
	Expression getWhere();

	ExpressionList<FunctionExpression> getColumns();

	String getTableName();
}
