package PriviRel;

/**
 * A statement run as it is on a connection's data access, with no meta tables between.
 */
public class DirectQuery implements Command {
	private ConnectionHolder session;
	public SqlStatement statement;
	/** The request's command type: 1 for a statement text. */
	public int executionMode;

	public void setSession(ConnectionHolder session) {
		this.session = session;
	}

	/**
	 * Rows for a query, an update count for a write. A statement that did not parse is refused with
	 * the parser's error.
	 */
	@Override
	public RowSource execute(BoundValueList parameters) throws Exception {
		if (statement.parseError != null) {
			throw statement.parseError;
		}
		PreparedQuery query = new PreparedQueryImpl(session, new QueryRequest(statement, executionMode));
		return session.getDataAccess().executeWithCache(query, parameters == null ? new BoundValueList() : parameters, 0);
	}
}
