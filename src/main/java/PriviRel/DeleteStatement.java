package PriviRel;

/**
 * DELETE [FROM] t [alias] [WHERE condition].
 */
public class DeleteStatement extends JoinClause
{
	public DeleteStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	/**
	 * Reads the statement from the stream, which must be at DELETE. Reading stops after the WHERE
	 * condition, so a dialect may read what follows (MySQL's LIMIT).
	 */
	public DeleteStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		t.expect("DELETE");
		t.accept("FROM");
		Table table = ExpressionParser.parseTableName(t);
		table.setAlias(ExpressionParser.parseAlias(t));
		setTable(table);
		if (t.accept("WHERE"))
			setWhere(ExpressionParser.parse(t, dialect));
	}

	@Override
	public StatementType getStatementType()
	{
		return StatementType.DELETE;
	}

	/**
	 * A further table joined to choose the rows, or null. The parser reads no DELETE ... JOIN, so
	 * there is none.
	 */
	public Table getJoinSource()
	{
		return null;
	}

	@Override
	public Object clone()
	{
		DeleteStatement result = new DeleteStatement(getOwner());
		result.copyFrom(this);
		return result;
	}
}
