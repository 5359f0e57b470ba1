package PriviRel;

/**
 * MySQL: DESCRIBE, DESC or EXPLAIN followed by a table and an optional column name or pattern, or
 * by a statement to explain.
 */
public class DescribeStatement extends Statement2
{
	private Statement2 explained;

	private DescribeStatement()
	{
		super(null);
	}

	/**
	 * Reads the statement from the stream, which must be at DESCRIBE, DESC or EXPLAIN.
	 */
	public DescribeStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		t.next();
		Token next = t.peek();
		if (next.matchesKeyword("SELECT") || next.matchesKeyword("INSERT") || next.matchesKeyword("UPDATE") || next.matchesKeyword("DELETE"))
		{
			explained = dialect.parse(t);
			return;
		}
		setTable(ExpressionParser.parseTableName(t));
		Token column = t.peek();
		if (column.type == TokenType.Identifier || column.type == TokenType.QuotedIdentifier || column.type == TokenType.Str)
			t.next();
	}

	@Override
	public void acceptVisitor(StatementVisitor visitor) throws Exception
	{
		super.acceptVisitor(visitor);
		if (explained != null)
			explained.accept(visitor);
	}

	@Override
	public Object clone()
	{
		DescribeStatement result = new DescribeStatement();
		result.copyFrom(this);
		result.explained = explained;
		return result;
	}
}
