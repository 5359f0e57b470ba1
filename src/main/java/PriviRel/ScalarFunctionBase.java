package PriviRel;

/**
 * A function of typed values (Java objects, not text) with a name, a result type (a java.sql.Types
 * code; -99 gives the type of the first argument) and a least and most number of arguments.
 */
public abstract class ScalarFunctionBase implements Functions.Implementation
{
	private final String name;
	private final int returnType;
	private final int minArguments;
	private final int maxArguments;

	protected ScalarFunctionBase(String name, int returnType, int minArguments, int maxArguments)
	{
		this.name = name;
		this.returnType = returnType;
		this.minArguments = minArguments;
		this.maxArguments = maxArguments;
	}

	public abstract Object evaluate(EvalContext context, Object[] args) throws Exception;

	/**
	 * Runs the function and gives its result the result type: with -99 the type of the first
	 * argument, which source and target then share (FgTypeDescriptor).
	 */
	@Override
	public Object call(Object[] args) throws Exception
	{
		Object result = evaluate(new EvalContext(), args);
		if (returnType != -99)
			return Conversions.convert(result, returnType);
		return args.length == 0 || isNull(args[0]) ? result : new FgTypeDescriptor(DataType.of(args[0])).convert(result);
	}

	protected void checkArguments(Object[] args) throws FunctionException
	{
		if (args.length < minArguments || args.length > maxArguments)
		{
			String count = minArguments == maxArguments ? String.valueOf(minArguments) : minArguments + " to " + maxArguments;
			throw ErrorMessages.create("Function", "The function {0} takes {1} argument(s).", new Object[] { name, count });
		}
	}

	protected static boolean isNull(Object value)
	{
		return value == null;
	}
}
