/*
 * Negates one argument by subtracting it from zero of a matching type. Null stays null, and a
 * non-numeric value raises an error.
 */
package PriviRel;

import java.math.BigDecimal;

public class NegateFunction extends ScalarFunctionBase {

	public NegateFunction() {
		super("NEGATE", -99, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		checkArguments(args);

		if (isNull(args[0]))
			return null;
		// Short arithmetic promotes to int, so Short 5 returns Integer -5.
		if (args[0] instanceof Short)
			return 0 - ((Short) args[0]).shortValue();
		// int arithmetic wraps, so Integer.MIN_VALUE negates to itself.
		if (args[0] instanceof Integer)
			return 0 - ((Integer) args[0]).intValue();
		if (args[0] instanceof Long)
			return 0L - (Long) args[0];
		if (args[0] instanceof Double)
			return 0D - (Double) args[0];
		if (args[0] instanceof Float)
			return 0.0F - (Float) args[0];
		if (args[0] instanceof BigDecimal) {
			return new BigDecimal("0").subtract((BigDecimal) args[0]);
		}

		throw ErrorMessages.create("Function", ErrorMessages.localize("Invalid dataTypes for Function NEGATE."), new Object[0]);
	}
}
