package PriviRel;

/**
 * A statement the driver accepts and does nothing for, such as a MySQL executable comment
 * (/*!40101 SET NAMES utf8 *&#47;); it keeps the text it stands for.
 */
public class IgnoredStatement extends Statement2
{
	private final String text;

	public IgnoredStatement(String text)
	{
		super(null);
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	@Override
	public Object clone()
	{
		IgnoredStatement result = new IgnoredStatement(text);
		result.copyFrom(this);
		return result;
	}
}
