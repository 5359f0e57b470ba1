/*
 * Parses DATABASE, an optional IF NOT EXISTS, a database name, and then optional comma-separated
 * name = value pairs. It keeps the name, the flag and the pairs for callers to read; visitors are
 * given nothing.
 */
package PriviRel;

final class CreateDatabaseStatement extends Statement2
{
	private String databaseName;
	private boolean ifNotExists = false;
	private ExpressionList<OptionPair> options = new ExpressionList<OptionPair>();

	public CreateDatabaseStatement()
	{
		super(null);
	}

	public CreateDatabaseStatement(TokenStream t) throws Exception
	{
		super(null);

		t.expect("DATABASE");

		if (t.peek().matches("IF"))
		{
			t.next();    // IF
			t.expect("NOT");
			t.expect("EXISTS");

			ifNotExists = true;
		}

		// A missing database name raises a parse error that reports the token and the position.
		Token token = t.next();
		if (token.isEnd())
		{
			throw t.error(ExceptionBuilder.format("Unknown token {0} encountered during parsing at position {1}", new Object[] {token.text, t.getPosition()}));
		}

		databaseName = token.text;

		// Each pass takes a name token, an equals sign and one value token. DRIVER, DBURL and
		// VERSION are stored in upper case whatever case was written, so driver = x is kept as
		// DRIVER; other names are kept as written.
		while ((token = t.next()).isEnd() == false)
		{
			// <param_name> = <param_value>
			t.expect("=");
			Token value = t.next();

			OptionPair var = new OptionPair();
			if (StringUtil.equalsIgnoreCase("DRIVER", token.text))
			{
				var.name = "DRIVER";
				var.value = value.text;
			}
			else if (StringUtil.equalsIgnoreCase("DBURL", token.text))
			{
				var.name = "DBURL";
				var.value = value.text;
			}
			else if (StringUtil.equalsIgnoreCase("VERSION", token.text))
			{
				var.name = "VERSION";
				var.value = value.text;
			}
			else
			{
				var.name = token.text;
				var.value = value.text;
			}

			options.add(var);

			// continue if COMMA
			if (!t.peek().matches(","))
			{
				// Without a following comma the loop ends, and any later tokens are left unread.
				break;
			}
			t.next();
		}
	}

	public int getOptionCount()
	{
		return options.size();
	}

	public OptionPair getOption(int index)
	{
		return options.get(index);
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	public boolean isIfNotExists()
	{
		return ifNotExists;
	}

	@Override
	public void accept(StatementVisitor v) throws Exception
	{
	}

	@Override
	public Object clone()
	{
		CreateDatabaseStatement result = new CreateDatabaseStatement();
		result.databaseName = databaseName;
		result.ifNotExists = ifNotExists;
		result.options = (ExpressionList<OptionPair>)options.clone();

		return result;
	}
}
