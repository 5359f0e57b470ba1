package PriviRel;

/**
 * A statement made ready to run with bound values; CommandFactory makes them.
 */
public interface Command {
	/**
	 * Rows for a query, an update count for a write.
	 */
	RowSource execute(BoundValueList parameters) throws Exception;
}
