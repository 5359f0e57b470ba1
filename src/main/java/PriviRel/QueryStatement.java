package PriviRel;

/**
 * A replicated query: a SELECT whose WHERE is its filters, each a column compared with a literal,
 * joined with AND. Runs that differ only in their filters are one query to SyncStatusStore.
 */
public class QueryStatement extends ParseContext
{
	private ExpressionList<FilterItem> filters = new ExpressionList<FilterItem>();

	public QueryStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	public ExpressionList<FilterItem> getFilters()
	{
		return filters;
	}

	/**
	 * Replaces the filters, and the WHERE with them.
	 */
	public void setFilters(ExpressionList<FilterItem> filters)
	{
		this.filters = filters;
		Expression where = null;
		for (FilterItem f : filters)
		{
			Comparison c = new Comparison(new ColumnExpression(f.getName()), f.getCondition().getOperator(), new Parameter(f.getCondition().getOperand()));
			where = where == null ? c : new AndCondition(where, LogicalOperator.And, c);
		}
		setWhere(where);
	}

	@Override
	public Object clone()
	{
		QueryStatement result = new QueryStatement(getOwner());
		result.copyFrom(this);
		return result;
	}

	@Override
	protected void copyFrom(Statement2 source)
	{
		super.copyFrom(source);
		filters = new ExpressionList<FilterItem>();
		filters.addAll(((QueryStatement)source).filters);
	}
}
