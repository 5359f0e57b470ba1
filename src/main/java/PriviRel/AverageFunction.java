/*
 * Averages string values by parsing each to BigDecimal, summing, and dividing by the count;
 * parameters are ignored.
 */
package PriviRel;

import java.math.BigDecimal;
import java.math.MathContext;

public class AverageFunction implements CustomFunction {

	@Override
	public String evaluate(String[] values, String[] parameters)
			throws FunctionException {
		BigDecimal result = BigDecimal.ZERO;
		for (int i = 0; i < values.length; i++) {
			BigDecimal value = StringUtil.toBigDecimal(values[i], BigDecimal.ZERO);
			result = result.add(value);
		}

		// DECIMAL128 keeps 34 significant digits. For example, "2" and "4" give 6 / 2 = 3, while
		// an empty array divides by zero and throws ArithmeticException.
		return StringUtil.formatDecimal(result.divide(BigDecimal.valueOf(values.length), MathContext.DECIMAL128));
	}
}
