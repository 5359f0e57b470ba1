package PriviRel;

/**
 * Where the cache code writes its messages: a line at a level, kept when the level is within the
 * connection's Verbosity.
 */
public interface Logger {
	void write(String message, int level);
}
