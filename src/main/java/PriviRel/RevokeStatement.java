package PriviRel;

/**
 * MySQL: REVOKE privileges ON object FROM user[@host], ... .
 */
public class RevokeStatement extends PrivilegeStatement
{
	private RevokeStatement()
	{
	}

	/**
	 * Reads the statement from the stream, which must be just after REVOKE.
	 */
	public RevokeStatement(TokenStream t) throws Exception
	{
		super(t, "FROM");
	}

	@Override
	public Object clone()
	{
		RevokeStatement result = new RevokeStatement();
		result.copyFrom(this);
		return result;
	}
}
