package PriviRel;

/**
 * A statement made ready on a connection: its request, its columns or bound values, and the
 * settings it runs with.
 */
public interface PreparedQuery {
	QueryRequest getRequest();

	void setRequest(QueryRequest request);

	ConnectionSettings getSettings();

	ColumnList getColumns();

	void setColumns(ColumnList columns);

	int getDepth();

	void setDepth(int value);

	boolean isEnabled();

	void setEnabled(boolean value);

	void setProperty(String name, String value);

	void close() throws Exception;

	boolean isClosed();

	/**
	 * Whether the query closes itself once its rows are read; kept for the caller.
	 */
	default void setAutoClose(boolean value) {
	}
}
