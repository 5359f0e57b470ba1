package PriviRel;

/**
 * The kinds of engine trace lines; forSource names the line's source, such as a connection's
 * thread.
 */
public enum TraceTypes {
	QUERY;

	public String forSource(String source) {
		return source == null ? name() : name() + " " + source;
	}
}
