/*
 * Row-returning query state: a distinct flag on top of Query; copyFrom copies the base state first
 * and expects the source to be a QueryBase.
 */
package PriviRel;

/**
 * Base of the queries that return rows.
 */
public abstract class QueryBase extends Query
{
	private boolean distinct;

	protected QueryBase(SqlDialect dialect)
	{
		super(dialect);
	}

	public boolean isDistinct()
	{
		return distinct;
	}

	public void setDistinct(boolean distinct)
	{
		this.distinct = distinct;
	}

	@Override
	protected void copyFrom(Statement2 source)
	{
		super.copyFrom(source);
		distinct = ((QueryBase)source).distinct;
	}
}
