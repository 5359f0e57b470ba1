package PriviRel;

/**
 * A column of CREATE TABLE: name, type name, length ("200" or "10,2", or null) and whether it is
 * part of the primary key.
 */
public class ColumnDefinition extends FunctionExpression
{
	public String name;
	public String dataType;
	public String length;
	public boolean primaryKey;

	public ColumnDefinition()
	{
		super(null, null, null, null);
	}

	@Override
	public String getName()
	{
		return name;
	}
}
