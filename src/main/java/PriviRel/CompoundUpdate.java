package PriviRel;

/**
 * An UPDATE, as the request handler names it; UpdateStatement is the statement.
 */
public abstract class CompoundUpdate extends Query
{
	protected CompoundUpdate(SqlDialect dialect)
	{
		super(dialect);
	}
}
