package PriviRel;

/**
 * Writes the engine's diagnostic lines to a connection's log.
 */
public class Diagnostics {
	public static void log(int level, String message, Connection logger) {
		logger.log(level, LogCategory.QUERY, "{0}", message);
	}
}
