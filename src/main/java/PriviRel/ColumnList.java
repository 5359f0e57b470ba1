package PriviRel;

/**
 * A list of columns; the rewriters' and query contexts' name for an ExpressionList.
 */
public class ColumnList<T> extends ExpressionList<T>
{
}
