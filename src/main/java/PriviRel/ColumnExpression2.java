package PriviRel;

/**
 * The name the expression rewriters give a select-list item; FunctionExpression implements it.
 */
public interface ColumnExpression2 extends Criteria
{
	String getName();
}
