package PriviRel;

/**
 * Entries of an outcome's unsupported list that stand for a clause rather than an element.
 */
public enum Markers {
	WHERE_PARTIAL,
	GROUP_BY_PARTIAL
}
