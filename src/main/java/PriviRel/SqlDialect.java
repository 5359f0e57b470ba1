package PriviRel;

/**
 * The driver's base SQL dialect. parse reads one statement: parseStatement is asked first (it reads
 * the dialect's own statements and returns null for the rest), then the common statements are read:
 * SELECT, INSERT, UPSERT, UPDATE, DELETE, CREATE TABLE and DROP. Subclasses such as MysqlDialect
 * replace parseStatement, parseSpecialForm (asked at every operand of an expression) and toSql.
 */
public class SqlDialect
{
	private static final SqlDialect instance = new SqlDialect();

	public static SqlDialect getInstance()
	{
		return instance;
	}

	/**
	 * Reads the whole text as one statement; a trailing ";" is allowed.
	 */
	public Statement2 parse(String sql) throws Exception
	{
		TokenStream t = new TokenStream(sql);
		Statement2 result = parse(t);
		// A MySQL executable comment left after the statement is skipped like the ";".
		while (t.peek().matches(";") || t.peek().type == TokenType.Comment)
			t.next();
		if (!t.atEnd())
			throw ExpressionParser.unexpected(t.peek());
		return result;
	}

	/**
	 * Reads one statement from the stream and stops after it.
	 */
	public Statement2 parse(TokenStream t) throws Exception
	{
		Statement2 result = parseStatement(t);
		if (result != null)
			return result;
		Token first = t.peek();
		if (first.matchesKeyword("SELECT"))
			return new ParseContext(t, this);
		if (first.matchesKeyword("INSERT") || first.matchesKeyword("UPSERT"))
			return new ValuesClause(t, this);
		if (first.matchesKeyword("UPDATE"))
			return new UpdateStatement(t, this);
		if (first.matchesKeyword("DELETE"))
			return new DeleteStatement(t, this);
		if (first.matchesKeyword("CREATE"))
			return new CreateTableStatement(t, this);
		if (first.matchesKeyword("DROP"))
		{
			t.next();
			return new DropStatement(t);
		}
		throw ExpressionParser.unexpected(first);
	}

	/**
	 * The base dialect's own statements: COMMIT, DECLARE [QUERY] name (a query variable) and
	 * CREATE DATABASE. Null for anything else.
	 */
	public Statement2 parseStatement(TokenStream t) throws Exception
	{
		Token first = t.peek();
		if (first.matchesKeyword("COMMIT"))
			return new CommitStatement(t, this);
		if (first.matchesKeyword("DECLARE"))
			return new QueryVariableStatement(t, this);
		if (first.matchesKeyword("EXEC") || first.matchesKeyword("EXECUTE"))
			return new ExecStatement(t, this);
		if (first.matchesKeyword("CREATE"))
		{
			int mark = t.mark();
			t.next();
			if (t.peek().matchesKeyword("DATABASE"))
				return new CreateDatabaseStatement(t);
			t.reset(mark);
		}
		return null;
	}

	/**
	 * An operand only this dialect reads, or null to read it the common way. The base dialect has
	 * none.
	 */
	public Expression parseSpecialForm(TokenStream t) throws Exception
	{
		return null;
	}

	/**
	 * Writes the statement in the driver's own dialect.
	 */
	public String toSql(Statement2 statement) throws Exception
	{
		return SqlDialects.create().toSql(statement);
	}
}
