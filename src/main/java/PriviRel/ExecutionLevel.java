package PriviRel;

/**
 * The parts of a query the engine can leave to its source, from the least to all of it.
 */
public enum ExecutionLevel {
	TABLE,
	WHERE,
	GROUP_BY,
	ORDER_BY,
	ALL
}
