package PriviRel;

/**
 * Builds the errors a function raises: a FunctionException naming the function, whose message is
 * the template with {0}, {1} ... filled from the arguments.
 */
public class ErrorFactory extends ExceptionBuilder
{
	protected ErrorFactory()
	{
	}

	public static FunctionException create(String function, String template, Object[] args)
	{
		return new FunctionException(function, format(template, args));
	}

	public static FunctionException create(String function, String message)
	{
		return create(function, message, new Object[0]);
	}

	public static FunctionException createError(String function, String template, Object[] args)
	{
		return create(function, template, args);
	}

	public static FunctionException createException(String function, String template, Object[] args)
	{
		return create(function, template, args);
	}
}
