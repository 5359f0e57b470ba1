package PriviRel;

/**
 * NOT operand. x NOT LIKE y and x NOT IN (...) are read as NOT around the comparison.
 */
public class NotExpression extends Condition
{
	private final Expression operand;

	public NotExpression(Expression operand)
	{
		this.operand = operand;
	}

	public Expression getOperand()
	{
		return operand;
	}

	@Override
	public void accept(StatementVisitor visitor) throws Exception
	{
		visitor.visit(this);
		operand.accept(visitor);
	}
}
