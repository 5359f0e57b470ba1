package PriviRel;

/**
 * UPDATE t [alias] SET col = value [, ...] [WHERE condition]. Each SET item is a ColumnExpression
 * carrying its value, which may be a SELECT in parentheses (ValueExpression).
 */
public class UpdateStatement extends CompoundUpdate
{
	public UpdateStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	/**
	 * Reads the statement from the stream, which must be at UPDATE. Reading stops after the WHERE
	 * condition, so a dialect may read what follows (MySQL's LIMIT).
	 */
	public UpdateStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		t.expect("UPDATE");
		Table table = ExpressionParser.parseTableName(t);
		table.setAlias(ExpressionParser.parseAlias(t));
		setTable(table);
		t.expect("SET");
		ExpressionList<FunctionExpression> columns = new ExpressionList<FunctionExpression>();
		do
		{
			ColumnExpression column = ExpressionParser.parseColumnName(t);
			t.expect("=");
			columns.add(new ColumnExpression(column.getTable(), column.getName(), null, ExpressionParser.parse(t, dialect)));
		}
		while (t.accept(","));
		setColumns(columns);
		if (t.accept("WHERE"))
			setWhere(ExpressionParser.parse(t, dialect));
	}

	@Override
	public StatementType getStatementType()
	{
		return StatementType.UPDATE;
	}

	public Table getTargetTable()
	{
		return getTable();
	}

	/**
	 * A further table the rows are read from (UPDATE ... FROM). The parser reads no such form, so
	 * there is none.
	 */
	public Table getFromSource()
	{
		return null;
	}

	@Override
	public Object clone()
	{
		UpdateStatement result = new UpdateStatement(getOwner());
		result.copyFrom(this);
		return result;
	}
}
