package PriviRel;

/**
 * How much of a query its source runs: all of it, part of it (the engine runs the rest on the
 * rows), or none beyond reading its tables.
 */
public enum OutcomeKind {
	Complete,
	Partial,
	None
}
