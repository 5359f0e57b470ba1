package PriviRel;

import java.util.Locale;

/**
 * MySQL: ALTER DATABASE [name] option [=] value ... (CHARACTER SET, CHARSET, COLLATE, ENCRYPTION,
 * READ ONLY, each optionally after DEFAULT), or ALTER USER [IF EXISTS] user[@host] IDENTIFIED BY
 * 'password'.
 */
public class AlterStatement extends Statement2
{
	private String objectType;
	private String name;
	private String host;
	private boolean ifExists;
	private String password;
	private ExpressionList<OptionPair> options = new ExpressionList<OptionPair>();

	private AlterStatement()
	{
		super(null);
	}

	/**
	 * Reads the statement from the stream, which must be just after ALTER.
	 */
	public AlterStatement(TokenStream t) throws Exception
	{
		super(null);
		objectType = ExpressionParser.parseName(t).toUpperCase(Locale.ROOT);
		if (objectType.equals("USER"))
		{
			if (t.accept("IF"))
			{
				t.expect("EXISTS");
				ifExists = true;
			}
			String[] account = ExpressionParser.parseUser(t);
			name = account[0];
			host = account[1];
			t.expect("IDENTIFIED");
			t.expect("BY");
			password = t.next().text;
			return;
		}
		// The name is optional: ALTER DATABASE CHARACTER SET x alters the current database.
		if (!isOptionStart(t.peek()))
			name = ExpressionParser.parseName(t);
		while (!t.atEnd() && !t.peek().matches(";"))
			options.add(readOption(t));
	}

	private static boolean isOptionStart(Token t)
	{
		for (String word : new String[] { "DEFAULT", "CHARACTER", "CHARSET", "COLLATE", "ENCRYPTION", "READ" })
		{
			if (t.matchesKeyword(word))
				return true;
		}
		return false;
	}

	/**
	 * [DEFAULT] CHARACTER SET | CHARSET | COLLATE | ENCRYPTION | READ ONLY, then [=] value.
	 */
	private static OptionPair readOption(TokenStream t) throws Exception
	{
		t.accept("DEFAULT");
		String name = ExpressionParser.parseName(t).toUpperCase(Locale.ROOT);
		if (name.equals("CHARACTER"))
			name += " " + t.expect("SET").text.toUpperCase(Locale.ROOT);
		else if (name.equals("READ"))
			name += " " + t.expect("ONLY").text.toUpperCase(Locale.ROOT);
		t.accept("=");
		return new OptionPair(name, t.next().text);
	}

	/**
	 * DATABASE (or SCHEMA) or USER.
	 */
	public String getObjectType()
	{
		return objectType;
	}

	/**
	 * The database or user name; null for ALTER DATABASE without a name.
	 */
	public String getName()
	{
		return name;
	}

	public String getHost()
	{
		return host;
	}

	public boolean isIfExists()
	{
		return ifExists;
	}

	public String getPassword()
	{
		return password;
	}

	public ExpressionList<OptionPair> getOptions()
	{
		return options;
	}

	@Override
	public Object clone()
	{
		AlterStatement result = new AlterStatement();
		result.copyFrom(this);
		result.objectType = objectType;
		result.name = name;
		result.host = host;
		result.ifExists = ifExists;
		result.password = password;
		result.options = new ExpressionList<OptionPair>();
		result.options.addAll(options);
		return result;
	}
}
