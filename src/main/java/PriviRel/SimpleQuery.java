package PriviRel;

/**
 * A single SELECT block (ParseContext), as against other queries that return rows.
 */
public abstract class SimpleQuery extends QueryBase
{
	protected SimpleQuery(SqlDialect dialect)
	{
		super(dialect);
	}
}
