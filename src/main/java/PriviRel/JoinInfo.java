package PriviRel;

/**
 * One JOIN of a SELECT: its kind (INNER, LEFT, RIGHT, FULL or CROSS), the table joined and the ON
 * condition (null for CROSS).
 */
public class JoinInfo
{
	private final String joinType;
	private final Table table;
	private final Expression condition;

	public JoinInfo(String joinType, Table table, Expression condition)
	{
		this.joinType = joinType;
		this.table = table;
		this.condition = condition;
	}

	public String getJoinType()
	{
		return joinType;
	}

	public Table getTable()
	{
		return table;
	}

	public Expression getCondition()
	{
		return condition;
	}
}
