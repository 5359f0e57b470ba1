package PriviRel;

/**
 * A table's columns as one column-list item, written t.*.
 */
public class TableReference extends AllColumns
{
	public TableReference(Table table)
	{
		super(table);
	}
}
