package PriviRel;

/**
 * MySQL: @name = value (or @name := value) sets a user variable; @name alone names it with no
 * value.
 */
public class UserVariableStatement extends Statement2
{
	private String variableName;
	private Expression value;

	private UserVariableStatement()
	{
		super(null);
	}

	/**
	 * Reads the statement from the stream, which must be at the variable.
	 */
	public UserVariableStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		variableName = t.next().text;
		if (t.accept("=") || t.accept(":="))
			value = ExpressionParser.parse(t, dialect);
	}

	public String getVariableName()
	{
		return variableName;
	}

	public Expression getValue()
	{
		return value;
	}

	@Override
	public void acceptVisitor(StatementVisitor visitor) throws Exception
	{
		super.acceptVisitor(visitor);
		if (value != null)
			value.accept(visitor);
	}

	@Override
	public Object clone()
	{
		UserVariableStatement result = new UserVariableStatement();
		result.copyFrom(this);
		result.variableName = variableName;
		result.value = value;
		return result;
	}
}
