package PriviRel;

/**
 * The logging handle of a connection, to which the operations write the gateway traffic.
 */
public interface Connection {
	/**
	 * Writes one line when the level is within the connection's Verbosity; {n} in the format takes
	 * the arguments.
	 */
	void log(int level, LogCategory category, String format, Object... args);
}
