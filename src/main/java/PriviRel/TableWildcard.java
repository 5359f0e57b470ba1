package PriviRel;

/**
 * t.* as the parser reads it; a TableReference.
 */
public class TableWildcard extends TableReference
{
	public TableWildcard(Table table)
	{
		super(table);
	}
}
