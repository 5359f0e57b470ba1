package PriviRel;

import java.math.BigDecimal;

/**
 * A function of text values giving text, as the engine calls it by name (Functions). It is written
 * in three forms: evaluate(values, parameters), evaluate(values) and execute(args); each function
 * overrides one of them, and the other two lead to it.
 */
public interface CustomFunction extends Functions.Implementation
{
	default String evaluate(String[] values, String[] parameters) throws FunctionException
	{
		return evaluate(values);
	}

	default String evaluate(String[] values) throws FunctionException
	{
		return execute(values);
	}

	default String execute(String[] args) throws FunctionException
	{
		return evaluate(args, new String[0]);
	}

	/**
	 * Calls the function with the argument values as text: numbers plainly, date-times as
	 * "yyyy-MM-dd HH:mm:ss[.SSS]", NULL as null.
	 */
	@Override
	default Object call(Object[] args) throws Exception
	{
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++)
		{
			values[i] = args[i] instanceof BigDecimal ? ((BigDecimal)args[i]).toPlainString() : (String)Conversions.convert(args[i], java.sql.Types.VARCHAR);
		}
		return evaluate(values);
	}
}
