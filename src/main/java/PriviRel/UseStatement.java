package PriviRel;

/**
 * MySQL: USE database.
 */
public class UseStatement extends Statement2
{
	private String databaseName;

	private UseStatement()
	{
		super(null);
	}

	/**
	 * Reads the statement from the stream, which must be at USE.
	 */
	public UseStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		t.expect("USE");
		databaseName = ExpressionParser.parseName(t);
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	@Override
	public Object clone()
	{
		UseStatement result = new UseStatement();
		result.copyFrom(this);
		result.databaseName = databaseName;
		return result;
	}
}
