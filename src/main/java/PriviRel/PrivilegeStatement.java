package PriviRel;

/**
 * What GRANT and REVOKE share: privileges [ON [TABLE | FUNCTION | PROCEDURE] object] TO | FROM
 * user[@host], ... . Without ON the privileges are role names.
 */
abstract class PrivilegeStatement extends Statement2
{
	protected PrivilegeStatement()
	{
		super(null);
	}

	/**
	 * Reads the statement from the stream, which must be just after GRANT or REVOKE; toWord is TO
	 * or FROM.
	 */
	protected PrivilegeStatement(TokenStream t, String toWord) throws Exception
	{
		super(null);
		// The privileges and the object of ON are read and not kept.
		while (!t.peek().matches(toWord) && !t.atEnd())
			t.next();
		t.expect(toWord);
		do
			ExpressionParser.parseUser(t);
		while (t.accept(","));
	}
}
