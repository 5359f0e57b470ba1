/*
 * Requires exactly two arguments and throws otherwise. It passes the first argument to the shared
 * evaluator together with the second argument followed by the fixed strings 1 and 0.
 */
package PriviRel;

public class StringFlagFunction extends BaseFunction implements CustomFunction
{
	private static final FlagFunctionEvaluator functionImpl = new FlagFunctionEvaluator();

	@Override
	public String execute(String[] args) throws FunctionException
	{
		if (args.length != 2)
		{
			throw ErrorFactory.create(StringUtil.getTypeName(this), "Two parameters are required.", new Object[0]);
		}
		return functionImpl.evaluate(args[0], new String[]{args[1], "1", "0"});
	}
}
