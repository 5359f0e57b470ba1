package PriviRel;

/**
 * A statement made ready on a connection, run with the values bound to its parameters.
 */
public interface Command {
	RowSource execute(BoundValueList parameters) throws Exception;
}
