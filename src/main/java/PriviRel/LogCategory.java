package PriviRel;

/**
 * The kinds of lines a connection writes to its log file.
 */
public enum LogCategory {
	CONNECTION,
	QUERY
}
