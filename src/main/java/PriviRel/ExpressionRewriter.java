package PriviRel;

/**
 * Rewrites a select-list item or call into another expression: matches says whether it takes the
 * item, rewrite gives the new expression.
 */
public interface ExpressionRewriter
{
	Criteria rewrite(ColumnExpression2 e) throws Exception;

	boolean matches(ColumnExpression2 e);
}
