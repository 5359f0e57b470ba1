package PriviRel;

/**
 * A statement asked of a source, with its command type (1 a statement text, 4 a stored procedure
 * call) and the values bound to it when given.
 */
public class QueryRequest {
	private final SqlStatement statement;
	private final int commandType;
	private final BoundValueList parameters;

	public QueryRequest(SqlStatement statement, int commandType) {
		this(statement, commandType, null);
	}

	public QueryRequest(SqlStatement statement, int commandType, BoundValueList parameters) {
		this.statement = statement;
		this.commandType = commandType;
		this.parameters = parameters;
	}

	public SqlStatement getStatement() {
		return statement;
	}

	public SqlStatement getCommand() {
		return statement;
	}

	public SqlStatement getSqlStatement() {
		return statement;
	}

	public int getCommandType() {
		return commandType;
	}

	public BoundValueList getParameters() {
		return parameters;
	}
}
