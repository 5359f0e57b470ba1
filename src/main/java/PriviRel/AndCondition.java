/*
 * Holds two conditions joined by AND or OR; nothing changes after construction, so BaseRewriter
 * builds a new node when either side is rewritten, and getLeft and getRight return the same fields
 * as getFirst and getSecond.
 */
package PriviRel;

/**
 * first AND second, or first OR second. The sides are also called left and right.
 */
public class AndCondition extends Condition
{
	private final Expression first;
	private final LogicalOperator operator;
	private final Expression second;

	public AndCondition(Expression first, LogicalOperator operator, Expression second)
	{
		this.first = first;
		this.operator = operator;
		this.second = second;
	}

	public Expression getFirst()
	{
		return first;
	}

	public Expression getLeft()
	{
		return first;
	}

	public Expression getSecond()
	{
		return second;
	}

	public Expression getRight()
	{
		return second;
	}

	public LogicalOperator getOperator()
	{
		return operator;
	}

	public LogicalOperator getLogicalOperator()
	{
		return operator;
	}

	@Override
	public void accept(StatementVisitor visitor) throws Exception
	{
		// The node is visited before its sides, first then second, so a chain built left-deep, as
		// a AND b AND c, is seen from the outermost node down.
		visitor.visit(this);
		first.accept(visitor);
		second.accept(visitor);
	}
}
