package PriviRel;

/**
 * What a statement command runs with: the connection and the values bound to the statement.
 */
public class QueryContext {
	private final ConnectionContext connection;
	private final BoundValueList parameters;

	public QueryContext(ConnectionContext connection, BoundValueList parameters) {
		this.connection = connection;
		this.parameters = parameters;
	}

	public ConnectionContext getConnection() {
		return connection;
	}

	public BoundValueList getParameters() {
		return parameters;
	}
}
