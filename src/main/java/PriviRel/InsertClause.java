package PriviRel;

/**
 * An INSERT or UPSERT, as the request handler names it; ValuesClause is the statement.
 */
public abstract class InsertClause extends Query
{
	protected InsertClause(SqlDialect dialect)
	{
		super(dialect);
	}
}
