package PriviRel;

/**
 * MySQL: CREATE USER [IF NOT EXISTS] user[@host] [IDENTIFIED BY 'password'].
 */
public class CreateUserStatement extends Statement2
{
	private boolean ifNotExists;
	private String user;
	private String host;
	private String password;

	private CreateUserStatement()
	{
		super(null);
	}

	/**
	 * Reads the statement from the stream, which must be just after CREATE.
	 */
	public CreateUserStatement(TokenStream t) throws Exception
	{
		super(null);
		t.expect("USER");
		if (t.accept("IF"))
		{
			t.expect("NOT");
			t.expect("EXISTS");
			ifNotExists = true;
		}
		String[] account = ExpressionParser.parseUser(t);
		user = account[0];
		host = account[1];
		if (t.accept("IDENTIFIED"))
		{
			t.expect("BY");
			password = t.next().text;
		}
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

	public String getUser()
	{
		return user;
	}

	/**
	 * The host of user@host, or null when not given.
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * The password of IDENTIFIED BY, or null.
	 */
	public String getPassword()
	{
		return password;
	}

	@Override
	public Object clone()
	{
		CreateUserStatement result = new CreateUserStatement();
		result.copyFrom(this);
		result.ifNotExists = ifNotExists;
		result.user = user;
		result.host = host;
		result.password = password;
		return result;
	}
}
