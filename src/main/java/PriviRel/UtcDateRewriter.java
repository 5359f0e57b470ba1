/*
 * Replaces an argument-less UTC_DATE call with FORMAT(SYSUTCDATETIME(), 'yyyy-MM-dd'), keeping the
 * call's alias when present.
 */
package PriviRel;

final class UtcDateRewriter implements ExpressionRewriter {
	/**
	 * Both arguments are static, so every rewritten call holds these same two objects.
	 */
	private final static Parameter dateFormat = new Parameter(ValueType.STRING, "yyyy-MM-dd");
	private final static FunctionCall sysUtcDateTime = new FunctionCall("SYSUTCDATETIME", new ColumnList<Criteria>());

	@Override
	public Criteria rewrite(ColumnExpression2 e) throws Exception {
		FunctionCall function;
		FunctionCall nwFunction;

		// The name is rechecked here, and e is returned unchanged when it differs; the argument
		// count is enforced only by matches.
		if (!StringUtil.equalsIgnoreCase("UTC_DATE", e.getName()))
			return e;

		function = (FunctionCall) e;

		// A fresh list per call, so rewritten calls never share their argument container.
		ColumnList<Criteria> params = new ColumnList<Criteria>();
		params.add(sysUtcDateTime);
		params.add(dateFormat);
		
		if (!function.hasAlias())
			nwFunction = new FunctionCall("FORMAT", params);
		else
			nwFunction = new FunctionCall("FORMAT", function.getAlias(), params);

		return nwFunction;
	}

	@Override
	public boolean matches(ColumnExpression2 e) {
		if (!(e instanceof FunctionCall))
			return false;

		FunctionCall f = (FunctionCall) e;

		return StringUtil.equalsIgnoreCase("UTC_DATE", f.getName()) && 0 == f.getArguments().size();
	}
}
