/*
 * Returns the first count characters of the text, or the whole text when count exceeds its length.
 * Null text gives null. A count that is negative or does not parse as an integer raises an error.
 */
package PriviRel;

public class LeftFunction extends BaseFunction implements CustomFunction {

	@Override
	public String execute(String[] args) throws FunctionException
	{
		if (args.length != 2)
			throw ErrorFactory.createError("left", "Two parameters are required.", new Object[] {});
		
		if (args[0] == null)
			return null;
		
		String text = args[0];
		// -1 stays when parsing fails, so an unparsable count reaches the same error as a negative
		// one.
		int count = -1;
		try
		{
			count = Integer.parseInt(args[1]);
		}
		catch(Exception ex)
		{
		}
		
		if (count >= 0)
		{
			return text.substring(0, Math.min(text.length(), count));
		}
		
		throw ErrorFactory.createError("left", "The count value requires a positive number.", new Object[] {});
	}
}
