package PriviRel;

import java.util.Locale;

/**
 * DROP TABLE | DATABASE | USER [IF EXISTS] name. A table or database name is held as the
 * statement's table; a user as user and host.
 */
public class DropStatement extends Statement2
{
	private String objectType;
	private boolean ifExists;
	private String user;
	private String host;

	private DropStatement()
	{
		super(null);
	}

	/**
	 * Reads the statement from the stream, which must be just after DROP.
	 */
	public DropStatement(TokenStream t) throws Exception
	{
		super(null);
		objectType = ExpressionParser.parseName(t).toUpperCase(Locale.ROOT);
		if (t.accept("IF"))
		{
			t.expect("EXISTS");
			ifExists = true;
		}
		if (objectType.equals("USER"))
		{
			String[] account = ExpressionParser.parseUser(t);
			user = account[0];
			host = account[1];
		}
		else
		{
			setTable(ExpressionParser.parseTableName(t));
		}
	}

	@Override
	public StatementType getStatementType()
	{
		return StatementType.DROP;
	}

	/**
	 * TABLE, DATABASE or USER.
	 */
	public String getObjectType()
	{
		return objectType;
	}

	public boolean isIfExists()
	{
		return ifExists;
	}

	public String getUser()
	{
		return user;
	}

	public String getHost()
	{
		return host;
	}

	@Override
	public Object clone()
	{
		DropStatement result = new DropStatement();
		result.copyFrom(this);
		result.objectType = objectType;
		result.ifExists = ifExists;
		result.user = user;
		result.host = host;
		return result;
	}
}
