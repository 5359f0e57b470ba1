package PriviRel;

/**
 * INSERT INTO t [(columns)] VALUES (values), or the same with UPSERT, or with a SELECT in place of
 * VALUES. Each column carries its value (ColumnExpression with a value); without a column list the
 * columns have no names. With a SELECT, the columns have no values and the SELECT is the source.
 */
public class ValuesClause extends InsertClause
{
	private boolean upsert;
	private SqlStatement source;

	public ValuesClause(SqlDialect dialect)
	{
		super(dialect);
	}

	/**
	 * Reads the statement from the stream, which must be at INSERT or UPSERT.
	 */
	public ValuesClause(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		upsert = t.accept("UPSERT");
		if (!upsert)
			t.expect("INSERT");
		t.expect("INTO");
		setTable(ExpressionParser.parseTableName(t));
		ExpressionList<String> names = new ExpressionList<String>();
		if (t.peek().type == TokenType.Open)
		{
			int mark = t.mark();
			t.next();
			if (t.peek().matchesKeyword("SELECT"))
			{
				t.reset(mark);
			}
			else
			{
				do
				{
					names.add(ExpressionParser.parseName(t));
				}
				while (t.accept(","));
				t.expect(")");
			}
		}
		ExpressionList<FunctionExpression> columns = new ExpressionList<FunctionExpression>();
		if (t.accept("VALUES"))
		{
			t.expect("(");
			ExpressionList<Expression> values = ExpressionParser.parseList(t, dialect);
			t.expect(")");
			if (!names.isEmpty() && names.size() != values.size())
				throw ExceptionBuilder.create("QueryException", "The number of columns ({0}) does not match the number of values ({1}).", new Object[] { names.size(), values.size() });
			for (int i = 0; i < values.size(); i++)
				columns.add(new ColumnExpression(names.isEmpty() ? null : names.get(i), values.get(i)));
		}
		else
		{
			boolean parenthesised = t.accept("(");
			source = new SqlStatement(new ParseContext(t, dialect));
			if (parenthesised)
				t.expect(")");
			for (String name : names)
				columns.add(new ColumnExpression(name));
		}
		setColumns(columns);
	}

	@Override
	public StatementType getStatementType()
	{
		return upsert ? StatementType.UPSERT : StatementType.INSERT;
	}

	public boolean isUpsert()
	{
		return upsert;
	}

	public void setValues(ExpressionList<? extends FunctionExpression> values)
	{
		setColumns(values);
	}

	/**
	 * The SELECT the rows come from, or null for VALUES.
	 */
	public SqlStatement getValuesSource()
	{
		return source;
	}

	public SqlStatement getUpsertSource()
	{
		return source;
	}

	@Override
	public void acceptVisitor(StatementVisitor visitor) throws Exception
	{
		super.acceptVisitor(visitor);
		if (source != null && source.getParsedStatement() != null)
			source.getParsedStatement().accept(visitor);
	}

	@Override
	public Object clone()
	{
		ValuesClause result = new ValuesClause(getOwner());
		result.copyFrom(this);
		return result;
	}

	@Override
	protected void copyFrom(Statement2 source)
	{
		super.copyFrom(source);
		ValuesClause v = (ValuesClause)source;
		upsert = v.upsert;
		this.source = v.source;
	}
}
