/*
 * Represents a statement whose remaining tokens are all consumed without being read as anything,
 * so it holds no content of its own and its visitor hook does nothing.
 */
package PriviRel;

final class SkipRestStatement extends Statement2
{
	public SkipRestStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		while (!t.atEnd())
		{
			t.next();
		}
	}

	private SkipRestStatement()
	{
		super(null);
	}

	@Override
	public void accept(StatementVisitor v) throws Exception
	{
	}

	@Override
	public Object clone()
	{
		SkipRestStatement result = new SkipRestStatement();
		result.copyFrom(this);
		return result;
	}

	@Override
	protected void copyFrom(Statement2 source)
	{
		super.copyFrom(source);
	}
}
