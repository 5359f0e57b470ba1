/*
 * Requires a non-null array of exactly three arguments and throws otherwise. It returns null if
 * any argument is null; else it passes the first argument to the shared evaluator together with
 * the other two.
 */
package PriviRel;

public class ThreeArgTextFunction extends BaseFunction implements CustomFunction
{
	private static final TextFunctionEvaluator functionImpl = new TextFunctionEvaluator();

	@Override
	public String execute(String[] args) throws FunctionException
	{
		if (args == null || args.length != 3)
		{
			throw ErrorFactory.create(StringUtil.getTypeName(this), "You must set three parameters.", new Object[0]);
		}
		if (args[0] == null ||
			args[1] == null ||
			args[2] == null)
		{
			return null;
		}
		return functionImpl.evaluate(args[0], new String[]{args[1], args[2]});
	}
}
