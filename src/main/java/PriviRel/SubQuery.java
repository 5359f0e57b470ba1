package PriviRel;

/**
 * A SELECT in parentheses used as a table in FROM or JOIN.
 */
public class SubQuery extends ParseContext
{
	public SubQuery(SqlDialect dialect)
	{
		super(dialect);
	}

	public SubQuery(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(t, dialect);
	}

	@Override
	public Object clone()
	{
		SubQuery result = new SubQuery(getOwner());
		result.copyFrom(this);
		return result;
	}
}
