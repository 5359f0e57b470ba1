package PriviRel;

/**
 * Rows of a SELECT joined into a table: the rows the SELECT gives replace those of the table that
 * its condition picks, and the table is made when it does not exist. It is written as
 * UPSERT INTO table SELECT ..., which CommandFactory runs as a TableCommand.
 */
public class JoinQuery extends ValuesClause
{
	private ParseContext subquery;

	public JoinQuery(SqlDialect dialect)
	{
		super(dialect);
	}

	/**
	 * The SELECT the rows come from.
	 */
	public void setSubquery(ParseContext subquery)
	{
		this.subquery = subquery;
	}

	@Override
	public boolean isUpsert()
	{
		return true;
	}

	@Override
	public StatementType getStatementType()
	{
		return StatementType.UPSERT;
	}

	@Override
	public SqlStatement getValuesSource()
	{
		return subquery == null ? null : new SqlStatement(subquery);
	}

	@Override
	public SqlStatement getUpsertSource()
	{
		return getValuesSource();
	}

	@Override
	public void acceptVisitor(StatementVisitor visitor) throws Exception
	{
		super.acceptVisitor(visitor);
		if (subquery != null)
			subquery.accept(visitor);
	}

	@Override
	public Object clone()
	{
		JoinQuery result = new JoinQuery(getOwner());
		result.copyFrom(this);
		return result;
	}

	@Override
	protected void copyFrom(Statement2 source)
	{
		super.copyFrom(source);
		subquery = ((JoinQuery)source).subquery;
	}
}
