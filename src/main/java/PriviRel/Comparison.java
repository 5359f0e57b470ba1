package PriviRel;

/**
 * left operator right: x = 1, x LIKE 'a%', x IN (1, 2), x IS NULL, x IS NOT NULL.
 */
public class Comparison extends Condition
{
	private final Expression left;
	private final ComparisonOperator operator;
	private final Expression right;

	public Comparison(Expression left, ComparisonOperator operator, Expression right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft()
	{
		return left;
	}

	public ComparisonOperator getOperator()
	{
		return operator;
	}

	public Expression getRight()
	{
		return right;
	}

	@Override
	public void accept(StatementVisitor visitor) throws Exception
	{
		visitor.visit(this);
		left.accept(visitor);
		right.accept(visitor);
	}
}
