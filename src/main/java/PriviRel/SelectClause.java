package PriviRel;

/**
 * A SELECT as the request handler reads it; ParseContext implements it.
 */
public interface SelectClause extends SelectQuery
{
	/**
	 * The LIMIT when it is a number, else -1.
	 */
	int getMaxResults();
}
