package PriviRel;

/**
 * Runs a SELECT through a connection's data access, as any statement of the connection runs.
 */
public class DefaultSelectExecutor {
	private ConnectionHolder connection;
	private SqlStatement statement;
	private int mode = 1;
	private PreparedQuery query;

	public void setConnection(ConnectionHolder connection) {
		this.connection = connection;
	}

	public void setStatement(SqlStatement statement) {
		this.statement = statement;
	}

	/**
	 * The command type the statement is run as: 1 for a statement text.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void prepare() {
		query = new PreparedQueryImpl(connection, new QueryRequest(statement, mode));
	}

	public RowSource execute(ParameterBinder binder) throws Exception {
		return connection.getDataAccess().executeWithCache(query, binder == null ? new BoundValueList() : binder.getValues(), 0);
	}
}
