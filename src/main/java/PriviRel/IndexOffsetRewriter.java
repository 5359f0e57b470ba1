/*
 * Rewrites expressions by shifting table references with RewriteContext.applyOffset using the
 * offset given at construction, and by turning INDEXOF calls into INSTR minus 1. Column and
 * wildcard references and tables are shifted first and then passed to the base rewriter. An
 * INDEXOF replacement is returned directly, without going through the base rewriter.
 */
package PriviRel;

public class IndexOffsetRewriter extends BaseRewriter 
{
	private int offset = -1;
	
	public IndexOffsetRewriter(RewriteContext ctx, int offset, boolean rewriteTopLevelTables, boolean rewriteSubQueries)
	{
		super(ctx, rewriteTopLevelTables, rewriteSubQueries);
		this.offset = offset;
	}
	
	@Override
	protected FunctionExpression rewrite(FunctionExpression expr) throws Exception
	{
		if (expr instanceof ColumnExpression && expr.getTable() != null)
		{
			Table t = RewriteContext.applyOffset(expr.getTable(), offset);
			// A new node is built only when applyOffset returned a different table instance. The
			// replacement keeps the wildcard form, or the name, modifiers and alias of the column.
			if (t != expr.getTable())
			{
				if (expr instanceof TableWildcard)
					expr = new TableWildcard(t);
				else if (expr.hasModifiers())
					expr = new ColumnExpression(t, expr.getName(), expr.getModifiers(), expr.getAlias());
				else
					expr = new ColumnExpression(t, expr.getName(), expr.getAlias());
			}
		}
		else
		{
			if (expr instanceof FunctionCall)
			{
				FunctionCall fn = (FunctionCall)expr;
				
				// INDEXOF is zero-based, INSTR is one-based
				if (StringUtil.equalsIgnoreCase(fn.getName(), "INDEXOF"))
				{
					FunctionCall instr = new FunctionCall("INSTR", fn.getModifiers(), fn.getFilter(), fn.hasModifiers(), fn.getOver());
					// Here the subtraction is wrapped in a WrappedExpression, which the Expression
					// overload below does not do. For example, INSTR giving 3 becomes 2 in INDEXOF
					// terms.
					return new WrappedExpression(new BinaryExpression(ArithmeticOperator.MINUS, instr, new DateFormatSpec(LiteralType.NUMBER, "1")));
				}
			}
		}
		
		return super.rewrite(expr);
	}
	
	@Override
	protected Table rewrite(Table t) throws Exception
	{
		Table offsetTable = RewriteContext.applyOffset(t, offset);
		// Both branches hand a table to the base rewriter; only the table that is handed over
		// differs.
		if (offsetTable != t)
			return super.rewrite(offsetTable);
		return super.rewrite(t);
	}
	
	@Override
	protected Expression rewrite(Expression expr) throws Exception
	{
		if (expr instanceof FunctionCall)
		{
			FunctionCall fn = (FunctionCall)expr;
			
			if (StringUtil.equalsIgnoreCase(fn.getName(), "INDEXOF"))
			{
				FunctionCall instr = new FunctionCall("INSTR", fn.getModifiers(), fn.getFilter(), fn.hasModifiers(), fn.getOver());
				return new BinaryExpression(ArithmeticOperator.MINUS, instr, new DateFormatSpec(LiteralType.NUMBER, "1"));
			}
		}
		
		return super.rewrite(expr);
	}
}
