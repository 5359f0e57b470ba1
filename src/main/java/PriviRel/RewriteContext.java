package PriviRel;

/**
 * What a statement rewrite applies to each call: the call rewriters, tried in order, the first that
 * takes a call rewriting it. Also the offset rule for tables given by number.
 */
public class RewriteContext
{
	private final FunctionRewriter[] functionRewriters;
	private final ExpressionRewriter[] expressionRewriters;

	/**
	 * A context with no call rewriters.
	 */
	public RewriteContext()
	{
		this(new FunctionRewriter[0], new ExpressionRewriter[0]);
	}

	public RewriteContext(FunctionRewriter[] functionRewriters, ExpressionRewriter[] expressionRewriters)
	{
		this.functionRewriters = functionRewriters;
		this.expressionRewriters = expressionRewriters;
	}

	/**
	 * The engine's: COALESCE to CASE, TRUNCATE to TRUNC and UTC_DATE() to
	 * FORMAT(SYSUTCDATETIME(), 'yyyy-MM-dd').
	 */
	public static RewriteContext forEngine()
	{
		return new RewriteContext(new FunctionRewriter[] { new CoalesceToCaseRewriter() },
				new ExpressionRewriter[] { new TruncateRewriter(), new UtcDateRewriter() });
	}

	/**
	 * The call as the first rewriter that takes it gives it, or the call itself.
	 */
	public Expression rewrite(FunctionExpression e) throws Exception
	{
		for (FunctionRewriter r : functionRewriters)
		{
			if (r.canRewrite(e))
				return r.rewrite(e);
		}
		for (ExpressionRewriter r : expressionRewriters)
		{
			if (r.matches(e))
				return (Expression)r.rewrite(e);
		}
		return e;
	}

	/**
	 * A named table given by number (its name all digits) renumbered by the offset, keeping its
	 * alias; any other table, or an offset of 0, gives the table itself.
	 */
	public static Table applyOffset(Table t, int offset)
	{
		if (offset == 0 || t.getSubquery() != null || t.getName() == null || !t.getName().matches("\\d+"))
			return t;
		Table shifted = new Table(t.getCatalog(), t.getSchema(), String.valueOf(Long.parseLong(t.getName()) + offset));
		shifted.setAlias(t.getAlias());
		return shifted;
	}
}
