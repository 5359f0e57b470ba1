package PriviRel;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds a number given as text. The options are the number of decimal places (negative rounds to
 * tens, hundreds ...), then "1" to round halves away from zero ("0" rounds them to even), then the
 * SQL function flag: "0" rounds, any other value truncates toward zero.
 */
public class DecimalRounder
{
	public String round(String value, String[] options) throws FunctionException
	{
		if (value == null || options[0] == null)
			return null;
		BigDecimal number;
		int places;
		try
		{
			number = new BigDecimal(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw FunctionErrors.create("ROUND", "The value '{0}' is not a number.", new Object[] { value });
		}
		try
		{
			places = Integer.parseInt(options[0].trim());
		}
		catch (NumberFormatException e)
		{
			throw FunctionErrors.create("ROUND", "The length '{0}' is not an integer.", new Object[] { options[0] });
		}
		if (places >= number.scale())
			return number.toPlainString();
		RoundingMode mode = !"0".equals(options[2]) ? RoundingMode.DOWN : "1".equals(options[1]) ? RoundingMode.HALF_UP : RoundingMode.HALF_EVEN;
		BigDecimal rounded = number.setScale(places, mode);
		return (places < 0 ? rounded.setScale(0) : rounded).toPlainString();
	}
}
