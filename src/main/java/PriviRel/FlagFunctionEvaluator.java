package PriviRel;

/**
 * CONTAINS: whether a text holds another, ignoring case. The options are the text looked for, then
 * the results for yes and for no. A null text or search gives null.
 */
public class FlagFunctionEvaluator
{
	public String evaluate(String text, String[] options)
	{
		if (text == null || options[0] == null)
			return null;
		return text.toLowerCase().contains(options[0].toLowerCase()) ? options[1] : options[2];
	}
}
