package PriviRel;

/**
 * Where the system tables write how their queries went.
 */
public interface QueryLogger {
	void log(int level, String source, String message);
}
