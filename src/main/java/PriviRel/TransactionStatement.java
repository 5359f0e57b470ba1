package PriviRel;

/**
 * MySQL transaction and lock control: LOCK, UNLOCK, BEGIN, END, COMMIT and ROLLBACK with whatever
 * follows them (TABLES t WRITE, WORK ...), all read and not kept.
 */
public class TransactionStatement extends Statement2
{
	private TransactionStatement()
	{
		super(null);
	}

	/**
	 * The stream must be just after the keyword.
	 */
	public TransactionStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		while (!t.atEnd() && !t.peek().matches(";"))
			t.next();
	}

	@Override
	public Object clone()
	{
		TransactionStatement result = new TransactionStatement();
		result.copyFrom(this);
		return result;
	}
}
