package PriviRel;

import java.util.Locale;

/**
 * What GRANT and REVOKE share: privileges [ON [TABLE | FUNCTION | PROCEDURE] object] TO | FROM
 * user[@host], ... . Without ON the privileges are role names.
 */
abstract class PrivilegeStatement extends Statement2
{
	private ExpressionList<String> privileges = new ExpressionList<String>();
	private String objectName;
	private ExpressionList<String> users = new ExpressionList<String>();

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
		do
		{
			StringBuilder privilege = new StringBuilder();
			while (!t.peek().matches(",") && !t.peek().matches("ON") && !t.peek().matches(toWord) && !t.atEnd())
				privilege.append(privilege.length() > 0 ? " " : "").append(t.next().text.toUpperCase(Locale.ROOT));
			privileges.add(privilege.toString());
		}
		while (t.accept(","));
		if (t.accept("ON"))
		{
			// The object kind, if given, is not kept.
			for (String kind : new String[] { "TABLE", "FUNCTION", "PROCEDURE" })
				t.accept(kind);
			// db.*, *.*, db.t or t, written back as read.
			StringBuilder object = new StringBuilder();
			while (!t.peek().matches(toWord) && !t.atEnd())
				object.append(t.next().text);
			objectName = object.toString();
		}
		t.expect(toWord);
		do
		{
			String[] account = ExpressionParser.parseUser(t);
			users.add(account[1] == null ? account[0] : account[0] + "@" + account[1]);
		}
		while (t.accept(","));
	}

	/**
	 * The privileges in upper case, such as "SELECT" or "ALL PRIVILEGES".
	 */
	public ExpressionList<String> getPrivileges()
	{
		return privileges;
	}

	/**
	 * The object of ON, such as "db.*"; null for roles.
	 */
	public String getObjectName()
	{
		return objectName;
	}

	/**
	 * The accounts, as user or user@host.
	 */
	public ExpressionList<String> getUsers()
	{
		return users;
	}

	protected void copyPrivileges(PrivilegeStatement source)
	{
		copyFrom(source);
		privileges = new ExpressionList<String>();
		privileges.addAll(source.privileges);
		objectName = source.objectName;
		users = new ExpressionList<String>();
		users.addAll(source.users);
	}
}
