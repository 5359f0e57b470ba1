package PriviRel;

/**
 * How a node reads its rows: NONE reads them all.
 */
public enum NodeMode {
	NONE
}
