package PriviRel;

/**
 * Makes the command that runs a statement's text on a connection. An INSERT or UPSERT with a
 * SELECT (a JoinQuery as written) becomes a TableCommand, which moves the rows the SELECT gives
 * into a table of the connection's cache database.
 */
public class CommandFactory {
	/**
	 * The command type is the request's: 1 for a statement text.
	 */
	public Command create(ConnectionHolder connection, int commandType, String sql) {
		SqlStatement statement = SqlStatement.parse(sql);
		if (statement.getParsedStatement() instanceof ValuesClause && ((ValuesClause) statement.getParsedStatement()).getValuesSource() != null) {
			return new TableCommand(connection, (ValuesClause) statement.getParsedStatement());
		}
		DirectQuery query = new DirectQuery();
		query.setSession(connection);
		query.statement = statement;
		query.executionMode = commandType;
		return query;
	}
}
