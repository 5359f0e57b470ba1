package PriviRel;

import java.sql.SQLException;

/**
 * Builds the parser's errors from a message template whose {0}, {1} ... stand for the arguments.
 */
public class ExceptionBuilder
{
	protected ExceptionBuilder()
	{
	}

	/**
	 * The kind names the error ("QueryException") and becomes the exception's SQL state.
	 */
	public static SQLException create(String kind, String template, Object[] args)
	{
		return new SQLException(format(template, args), kind);
	}

	public static String format(String template, Object[] args)
	{
		String result = template;
		for (int i = 0; i < args.length; i++)
		{
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}

	/**
	 * The message in the driver's language. The driver holds its English texts only, so the text
	 * comes back as it is.
	 */
	public static String localize(String message)
	{
		return message;
	}
}
