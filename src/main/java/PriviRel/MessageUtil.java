package PriviRel;

import java.sql.SQLException;

/**
 * The engine's errors under the name the statement helpers use: the same message templates as
 * ExceptionBuilder, whose {0}, {1} ... stand for the arguments.
 */
public class MessageUtil extends ExceptionBuilder
{
	private MessageUtil()
	{
	}

	/**
	 * The kind names the error ("ColumnDoesNotExistException") and becomes the SQL state.
	 */
	public static SQLException createException(String kind, String template, Object[] args)
	{
		return create(kind, template, args);
	}
}
