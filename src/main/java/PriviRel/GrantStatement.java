package PriviRel;

/**
 * MySQL: GRANT privileges ON object TO user[@host], ... [WITH GRANT OPTION].
 */
public class GrantStatement extends PrivilegeStatement
{
	private GrantStatement()
	{
	}

	/**
	 * Reads the statement from the stream, which must be just after GRANT.
	 */
	public GrantStatement(TokenStream t) throws Exception
	{
		super(t, "TO");
		if (t.accept("WITH"))
		{
			t.expect("GRANT");
			t.expect("OPTION");
		}
	}

	@Override
	public Object clone()
	{
		GrantStatement result = new GrantStatement();
		result.copyFrom(this);
		return result;
	}
}
