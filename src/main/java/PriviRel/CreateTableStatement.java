package PriviRel;

/**
 * CREATE TABLE [IF NOT EXISTS] t (name type[(length)] [NOT NULL | NULL] [PRIMARY KEY], ...
 * [, PRIMARY KEY (name, ...)]). The columns are ColumnDefinitions; NULL and NOT NULL are read and
 * not kept.
 */
public class CreateTableStatement extends Statement2
{
	private boolean ifNotExists;

	public CreateTableStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	/**
	 * Reads the statement from the stream, which must be at CREATE.
	 */
	public CreateTableStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		t.expect("CREATE");
		t.expect("TABLE");
		if (t.accept("IF"))
		{
			t.expect("NOT");
			t.expect("EXISTS");
			ifNotExists = true;
		}
		setTable(ExpressionParser.parseTableName(t));
		t.expect("(");
		ExpressionList<ColumnDefinition> columns = new ExpressionList<ColumnDefinition>();
		do
		{
			if (t.accept("PRIMARY"))
			{
				t.expect("KEY");
				t.expect("(");
				do
				{
					String name = ExpressionParser.parseName(t);
					for (ColumnDefinition c : columns)
					{
						if (c.name.equalsIgnoreCase(name))
							c.primaryKey = true;
					}
				}
				while (t.accept(","));
				t.expect(")");
				continue;
			}
			ColumnDefinition column = new ColumnDefinition();
			column.name = ExpressionParser.parseName(t);
			column.dataType = ExpressionParser.parseName(t);
			if (t.accept("("))
			{
				column.length = t.next().text;
				if (t.accept(","))
					column.length += "," + t.next().text;
				t.expect(")");
			}
			while (true)
			{
				if (t.accept("NOT"))
					t.expect("NULL");
				else if (t.accept("NULL"))
					continue;
				else if (t.accept("PRIMARY"))
				{
					t.expect("KEY");
					column.primaryKey = true;
				}
				else
					break;
			}
			columns.add(column);
		}
		while (t.accept(","));
		t.expect(")");
		setColumns(columns);
	}

	@Override
	public StatementType getStatementType()
	{
		return StatementType.CREATE;
	}

	public boolean isIfNotExists()
	{
		return ifNotExists;
	}

	@Override
	public Object clone()
	{
		CreateTableStatement result = new CreateTableStatement(getOwner());
		result.copyFrom(this);
		result.ifNotExists = ifNotExists;
		return result;
	}
}
