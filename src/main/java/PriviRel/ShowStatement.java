package PriviRel;

import java.util.Locale;

/**
 * MySQL: SHOW what [FROM | IN name [FROM | IN name]] [LIKE 'pattern' | WHERE condition], where
 * what is one or more words such as TABLES, FULL COLUMNS or VARIABLES. SHOW CREATE TABLE t and
 * SHOW GRANTS FOR user name their object straight after the words.
 */
public class ShowStatement extends Statement2
{
	private String what;
	private String objectName;
	private String databaseName;
	private String likePattern;

	private ShowStatement()
	{
		super(null);
	}

	/**
	 * Reads the statement from the stream, which must be at SHOW.
	 */
	public ShowStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		t.expect("SHOW");
		StringBuilder words = new StringBuilder();
		while (t.peek().type == TokenType.Identifier && !isClauseWord(t.peek()))
		{
			if (words.length() > 0)
				words.append(' ');
			words.append(t.next().text.toUpperCase(Locale.ROOT));
			// After CREATE TABLE (or VIEW, DATABASE ...) comes the object's name.
			if (words.toString().startsWith("CREATE ") && !t.atEnd())
			{
				objectName = ExpressionParser.parseTableName(t).getName();
				break;
			}
		}
		if (words.length() == 0)
			throw ExpressionParser.unexpected(t.peek());
		what = words.toString();
		if (t.accept("FOR"))
			objectName = ExpressionParser.parseUser(t)[0];
		if (t.accept("FROM") || t.accept("IN"))
		{
			objectName = ExpressionParser.parseName(t);
			if (t.accept("FROM") || t.accept("IN"))
				databaseName = ExpressionParser.parseName(t);
		}
		if (t.accept("LIKE"))
			likePattern = t.next().text;
		else if (t.accept("WHERE"))
			setWhere(ExpressionParser.parse(t, dialect));
	}

	private static boolean isClauseWord(Token t)
	{
		return t.matchesKeyword("FROM") || t.matchesKeyword("IN") || t.matchesKeyword("LIKE") || t.matchesKeyword("WHERE") || t.matchesKeyword("FOR");
	}

	/**
	 * The words after SHOW, in upper case: "TABLES", "FULL COLUMNS", "CREATE TABLE".
	 */
	public String getWhat()
	{
		return what;
	}

	/**
	 * The name after FROM or IN, after SHOW CREATE ..., or after FOR; null when none.
	 */
	public String getObjectName()
	{
		return objectName;
	}

	/**
	 * The database of a second FROM or IN (SHOW COLUMNS FROM t FROM db); null when none.
	 */
	public String getDatabaseName()
	{
		return databaseName;
	}

	public String getLikePattern()
	{
		return likePattern;
	}

	@Override
	public Object clone()
	{
		ShowStatement result = new ShowStatement();
		result.copyFrom(this);
		result.what = what;
		result.objectName = objectName;
		result.databaseName = databaseName;
		result.likePattern = likePattern;
		return result;
	}
}
