package PriviRel;

import java.util.ArrayList;

/**
 * The lists of a parsed statement: its columns, arguments, options and the like.
 */
public class ExpressionList<T> extends ArrayList<T>
{
}
