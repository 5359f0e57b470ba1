package PriviRel;

/**
 * An item of a column list; FunctionExpression implements it.
 */
public interface ColumnItem
{
	String getName();
}
