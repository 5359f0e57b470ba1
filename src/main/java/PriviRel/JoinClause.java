package PriviRel;

/**
 * A DELETE, as the request handler names it; DeleteStatement is the statement.
 */
public abstract class JoinClause extends Query
{
	protected JoinClause(SqlDialect dialect)
	{
		super(dialect);
	}
}
