/*
 * Represents a COMMIT statement that carries no further content; its visitor hook does nothing.
 */
package PriviRel;

public class CommitStatement extends Statement2
{
	public CommitStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	@Override
	public void accept(StatementVisitor v) throws Exception
	{
	}

	public CommitStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);		
		t.readKeyword("COMMIT");
		
		// Anything after the COMMIT keyword, even a single token, throws a QueryException that
		// quotes that token.
		Token token = t.next();
			
		if (!token.isEnd())
		{
			throw ExceptionBuilder.create("QueryException", "Unexpected token encountered: [{0}].", new Object[] { token.text });
		}
	}

	@Override
	public Object clone()
	{
		// The clone starts with a null dialect and relies on copyFrom for the base state.
		CommitStatement result = new CommitStatement(null);
		result.copyFrom(this);
		return result;
	}

	@Override
	protected void copyFrom(Statement2 source)
	{
		super.copyFrom(source);
	}
}
