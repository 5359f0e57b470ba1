package PriviRel;

/**
 * Rewrites a call into another expression: canRewrite says whether it takes the call, rewrite
 * gives the new expression.
 */
public interface FunctionRewriter
{
	Expression rewrite(FunctionExpression e) throws Exception;

	boolean canRewrite(FunctionExpression e);
}
