package PriviRel;

import java.util.Locale;

/**
 * MySQL: SHOW what [FROM | IN name [FROM | IN name]] [LIKE 'pattern' | WHERE condition], where
 * what is one or more words such as TABLES, FULL COLUMNS or VARIABLES. SHOW CREATE TABLE t and
 * SHOW GRANTS FOR user name their object straight after the words.
 */
public class ShowStatement extends Statement2
{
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
				ExpressionParser.parseTableName(t);
				break;
			}
		}
		if (words.length() == 0)
			throw ExpressionParser.unexpected(t.peek());
		if (t.accept("FOR"))
			ExpressionParser.parseUser(t);
		if (t.accept("FROM") || t.accept("IN"))
		{
			ExpressionParser.parseName(t);
			if (t.accept("FROM") || t.accept("IN"))
				ExpressionParser.parseName(t);
		}
		if (t.accept("LIKE"))
			t.next();
		else if (t.accept("WHERE"))
			setWhere(ExpressionParser.parse(t, dialect));
	}

	private static boolean isClauseWord(Token t)
	{
		return t.matchesKeyword("FROM") || t.matchesKeyword("IN") || t.matchesKeyword("LIKE") || t.matchesKeyword("WHERE") || t.matchesKeyword("FOR");
	}

	@Override
	public Object clone()
	{
		ShowStatement result = new ShowStatement();
		result.copyFrom(this);
		return result;
	}
}
