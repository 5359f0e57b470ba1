package PriviRel;

/**
 * Base of every node of a parsed SQL expression.
 */
public abstract class Expression implements Criteria
{
	/**
	 * The first token the expression was read from; null for expressions built in code.
	 */
	protected Token token;

	public Token getToken()
	{
		return token;
	}

	void setToken(Token token)
	{
		this.token = token;
	}

	/**
	 * The constant value of a literal or bound parameter; null for everything else.
	 */
	public Literal getLiteral()
	{
		return null;
	}

	public boolean hasValue()
	{
		return getLiteral() != null;
	}

	/**
	 * Visits this expression, then its parts.
	 */
	public void accept(StatementVisitor visitor) throws Exception
	{
		visitor.visit(this);
	}

	/**
	 * The expression as SQL in the driver's dialect.
	 */
	@Override
	public String toString()
	{
		return SqlDialects.current().render(this);
	}
}
