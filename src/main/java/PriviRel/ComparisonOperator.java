package PriviRel;

/**
 * The operator of a Comparison and the SQL it is written as.
 */
public enum ComparisonOperator
{
	NONE(""),
	EQUAL("="),
	NOT_EQUAL("<>"),
	BIGGER(">"),
	BIGGER_EQUAL(">="),
	SMALLER("<"),
	SMALLER_EQUAL("<="),
	LIKE("LIKE"),
	IN("IN"),
	IS("IS"),
	IS_NOT("IS NOT");

	private final String symbol;

	ComparisonOperator(String symbol)
	{
		this.symbol = symbol;
	}

	public String getSymbol()
	{
		return symbol;
	}
}
