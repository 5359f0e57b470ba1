/*
 * Holds one arithmetic or || operation on two operands; nothing changes after construction, so
 * BaseRewriter makes a new node when an operand is rewritten.
 */
package PriviRel;

/**
 * left operator right for arithmetic and ||.
 */
public class BinaryExpression extends Expression
{
	private final ArithmeticOperator operator;
	private final Expression left;
	private final Expression right;

	public BinaryExpression(ArithmeticOperator operator, Expression left, Expression right)
	{
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public ArithmeticOperator getOperator()
	{
		return operator;
	}

	public Expression getLeft()
	{
		return left;
	}

	public Expression getRight()
	{
		return right;
	}

	@Override
	public void accept(StatementVisitor visitor) throws Exception
	{
		// The node is visited first, then left, then right.
		visitor.visit(this);
		left.accept(visitor);
		right.accept(visitor);
	}
}
