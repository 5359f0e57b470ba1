/*
 * Rewrites a TRUNCATE call, matched in any case, into TRUNC with the same argument list, keeping
 * the alias when present.
 */
package PriviRel;

final class TruncateRewriter implements ExpressionRewriter {
	@Override
	public Criteria rewrite(ColumnExpression2 e) throws Exception {
		FunctionCall nwFunction;
		// The cast is unchecked, so rewrite relies on matches having returned true for e.
		FunctionCall function = (FunctionCall) e;

		if (!function.hasAlias())
			nwFunction = new FunctionCall("TRUNC", function.getArguments());
		else
			nwFunction = new FunctionCall("TRUNC", function.getAlias(), function.getArguments());

		return nwFunction;
	}

	@Override
	public boolean matches(ColumnExpression2 e) {
		if (!(e instanceof FunctionCall))
			return false;

		FunctionCall f = (FunctionCall) e;
		return StringUtil.equalsIgnoreCase("TRUNCATE", f.getName());
	}
}
