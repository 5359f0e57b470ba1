package PriviRel;

/**
 * EXEC (or EXECUTE) of a stored procedure: EXEC name [[@param =] value, ...]. The procedure is the
 * statement's table; each argument is a column carrying its value, named by its @param or unnamed.
 */
public class ExecStatement extends Statement2
{
	public ExecStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	/**
	 * Reads the statement from the stream, which must be at EXEC or EXECUTE.
	 */
	public ExecStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		t.next();
		setTable(ExpressionParser.parseTableName(t));
		ExpressionList<FunctionExpression> arguments = new ExpressionList<FunctionExpression>();
		while (!t.atEnd() && !t.peek().matches(";"))
		{
			String name = null;
			int mark = t.mark();
			if (t.peek().type == TokenType.Parameter)
			{
				name = t.next().text;
				if (!t.accept("="))
				{
					t.reset(mark);
					name = null;
				}
			}
			arguments.add(new ColumnExpression(name, ExpressionParser.parse(t, dialect)));
			if (!t.accept(","))
				break;
		}
		setColumns(arguments);
	}

	@Override
	public Object clone()
	{
		ExecStatement result = new ExecStatement(getOwner());
		result.copyFrom(this);
		return result;
	}
}
