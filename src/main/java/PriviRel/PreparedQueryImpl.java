/*
 * Keeps a prepared statement's state in plain fields. The request and the columns can be replaced.
 * The settings are fixed when the object is built. Properties live in a Hashtable. Closing only
 * marks the query closed, which isClosed then reports.
 */
package PriviRel;

import java.util.Hashtable;

/**
 * A prepared statement of the engine: the request, the connection's settings and the query's
 * own properties.
 */
public class PreparedQueryImpl implements PreparedQuery {
	private final ConnectionSettings settings;
	private QueryRequest request;
	/**
	 * Starts as an empty list, so getColumns returns a list until setColumns is handed null.
	 */
	private ColumnList columns = new ColumnList();
	private final Hashtable<String, String> properties = new Hashtable<String, String>();
	private int depth;
	private boolean enabled = true;
	private boolean closed;

	public PreparedQueryImpl(ConnectionSettings settings, QueryRequest request) {
		this.settings = settings;
		this.request = request;
	}

	@Override
	public QueryRequest getRequest() {
		return request;
	}

	@Override
	public void setRequest(QueryRequest request) {
		this.request = request;
	}

	@Override
	public ConnectionSettings getSettings() {
		return settings;
	}

	@Override
	public ColumnList getColumns() {
		return columns;
	}

	@Override
	public void setColumns(ColumnList columns) {
		this.columns = columns;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public void setDepth(int value) {
		depth = value;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean value) {
		enabled = value;
	}

	@Override
	public void setProperty(String name, String value) {
		// Hashtable rejects null keys and values, so a null name or value throws
		// NullPointerException. A repeated name replaces the earlier value.
		properties.put(name, value);
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public void close() throws Exception {
		// Releases nothing and only sets the flag, so a second call changes nothing.
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}
}
