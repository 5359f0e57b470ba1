package PriviRel;

/**
 * Sources of the stores' log lines; forConnection gives the log category a connection's line is
 * written under.
 */
public enum LogSource {
	GENERAL;

	public LogCategory forConnection(String connectionId) {
		return LogCategory.CONNECTION;
	}
}
