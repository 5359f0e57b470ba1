package PriviRel;

/**
 * REPLACE: every occurrence of a text in another replaced, as written (case counts). The options
 * are the text looked for and its replacement; an empty search leaves the text as it is.
 */
public class TextFunctionEvaluator
{
	public String evaluate(String text, String[] options)
	{
		return options[0].isEmpty() ? text : text.replace(options[0], options[1]);
	}
}
