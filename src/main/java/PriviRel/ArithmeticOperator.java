package PriviRel;

/**
 * The operator of a BinaryExpression, the SQL it is written as and how tightly it binds.
 */
public enum ArithmeticOperator
{
	PLUS("+", 1),
	MINUS("-", 1),
	CONCAT("||", 1),
	MULTIPLY("*", 2),
	DIVIDE("/", 2),
	MODULO("%", 2);

	private final String symbol;
	private final int precedence;

	ArithmeticOperator(String symbol, int precedence)
	{
		this.symbol = symbol;
		this.precedence = precedence;
	}

	public String getSymbol()
	{
		return symbol;
	}

	int getPrecedence()
	{
		return precedence;
	}
}
