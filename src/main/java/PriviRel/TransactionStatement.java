package PriviRel;

import java.util.Locale;

/**
 * MySQL transaction and lock control: LOCK, UNLOCK, BEGIN, END, COMMIT and ROLLBACK with whatever
 * follows them (TABLES t WRITE, WORK ...), which is read and not kept.
 */
public class TransactionStatement extends Statement2
{
	private String keyword;

	private TransactionStatement()
	{
		super(null);
	}

	/**
	 * The stream must be just after the keyword, which is taken from the token read last.
	 */
	public TransactionStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		keyword = t.previous().text.toUpperCase(Locale.ROOT);
		while (!t.atEnd() && !t.peek().matches(";"))
			t.next();
	}

	/**
	 * LOCK, UNLOCK, BEGIN, END, COMMIT or ROLLBACK.
	 */
	public String getKeyword()
	{
		return keyword;
	}

	@Override
	public Object clone()
	{
		TransactionStatement result = new TransactionStatement();
		result.copyFrom(this);
		result.keyword = keyword;
		return result;
	}
}
