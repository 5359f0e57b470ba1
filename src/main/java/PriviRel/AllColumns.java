package PriviRel;

/**
 * * in a column list, or in COUNT(*).
 */
public class AllColumns extends ColumnExpression
{
	public AllColumns()
	{
		super(null, "*", null);
	}

	protected AllColumns(Table table)
	{
		super(table, "*", null);
	}
}
