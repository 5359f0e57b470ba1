/*
 * Requires exactly two string parameters and hands the first to a shared DecimalRounder, with the
 * second followed by fixed "1" and "0".
 */
package PriviRel;

public class RoundFunction extends BaseFunction implements CustomFunction {
	private static final DecimalRounder rounder = new DecimalRounder();

	public RoundFunction() {
	}

	@Override
	public String evaluate(String[] parameters) throws FunctionException {
		// Any other count, including zero, throws before the array is indexed.
		if (parameters.length != 2)
			throw FunctionErrors.create(StringUtil.getClassName(this), "Two parameters are required.", new Object[0]);
		return rounder.round(parameters[0], new String[] { parameters[1], "1", "0" });
	}
}
