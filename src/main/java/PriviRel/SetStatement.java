package PriviRel;

import java.util.Locale;

/**
 * MySQL SET. Each assignment is a column with a value: SET [GLOBAL | SESSION | LOCAL | PERSIST]
 * name = value [, ...] (names may be @user or @@system variables), SET NAMES charset [COLLATE c]
 * (columns NAMES and COLLATE), SET CHARACTER SET charset (column CHARACTER SET) and
 * SET [scope] TRANSACTION ... (column TRANSACTION holding the remaining words as text).
 */
public class SetStatement extends Statement2
{
	private SetStatement()
	{
		super(null);
	}

	/**
	 * Reads the statement from the stream, which must be at SET.
	 */
	public SetStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		t.expect("SET");
		ExpressionList<FunctionExpression> assignments = new ExpressionList<FunctionExpression>();
		do
		{
			for (String s : new String[] { "GLOBAL", "SESSION", "LOCAL", "PERSIST" })
				t.accept(s);
			if (t.accept("NAMES"))
			{
				assignments.add(new ColumnExpression("NAMES", ExpressionParser.parse(t, dialect)));
				if (t.accept("COLLATE"))
					assignments.add(new ColumnExpression("COLLATE", ExpressionParser.parse(t, dialect)));
			}
			else if (t.accept("CHARACTER"))
			{
				t.expect("SET");
				assignments.add(new ColumnExpression("CHARACTER SET", ExpressionParser.parse(t, dialect)));
			}
			else if (t.accept("TRANSACTION"))
			{
				StringBuilder words = new StringBuilder();
				while (!t.atEnd() && !t.peek().matches(";"))
					words.append(words.length() > 0 ? " " : "").append(t.next().text.toUpperCase(Locale.ROOT));
				assignments.add(new ColumnExpression("TRANSACTION", new DateFormatSpec(ValueType.STRING, words.toString())));
			}
			else
			{
				Token name = t.next();
				if (name.type != TokenType.Identifier && name.type != TokenType.QuotedIdentifier && name.type != TokenType.Parameter)
					throw ExpressionParser.unexpected(name);
				if (!t.accept(":="))
					t.expect("=");
				assignments.add(new ColumnExpression(name.text, ExpressionParser.parse(t, dialect)));
			}
		}
		while (t.accept(","));
		setColumns(assignments);
	}

	@Override
	public Object clone()
	{
		SetStatement result = new SetStatement();
		result.copyFrom(this);
		return result;
	}
}
