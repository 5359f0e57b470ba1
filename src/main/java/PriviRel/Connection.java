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

	/**
	 * Writes an engine trace line for a source.
	 */
	default void trace(int level, String source, String message) {
		log(level, LogCategory.QUERY, "{0}: {1}", source, message);
	}
}
