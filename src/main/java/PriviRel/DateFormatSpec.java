package PriviRel;

/**
 * The literal or parameter node the parser builds; it is a Parameter with Parameter's
 * constructors, under the name the filter builders test for.
 */
public class DateFormatSpec extends Parameter
{
	public DateFormatSpec(String name)
	{
		super(name);
	}

	public DateFormatSpec(ValueType type, String text)
	{
		super(type, text);
	}

	public DateFormatSpec(Literal literal)
	{
		super(literal);
	}
}
