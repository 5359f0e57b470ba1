package PriviRel;

/**
 * Renames TRUNCATE(...) to TRUNC(...), keeping the arguments and any alias.
 */
final class TruncateRewriter implements ExpressionRewriter {
	@Override
	public Criteria rewrite(ColumnExpression2 f1) throws Exception {
		FunctionCall nwFunction;
		// The cast is unchecked, so only call this on expressions for which matches returned true.
		FunctionCall function = (FunctionCall) f1;

		if (!function.hasAlias())
			nwFunction = new FunctionCall("TRUNC", function.getArguments());
		else
			nwFunction = new FunctionCall("TRUNC", function.getAlias(), function.getArguments());

		return nwFunction;
	}

	@Override
	public boolean matches(ColumnExpression2 f1) {
		if (!(f1 instanceof FunctionCall))
			return false;

		FunctionCall f = (FunctionCall) f1;
		return StringUtil.equalsIgnoreCase("TRUNCATE", f.getName());
	}
}
