package PriviRel;

/**
 * Makes the command that runs a statement's text on a connection.
 */
public class CommandFactory {
	/**
	 * The command type is the request's: 1 for a statement text.
	 */
	public Command create(ConnectionHolder connection, int commandType, String sql) {
		DirectQuery query = new DirectQuery();
		query.setSession(connection);
		query.statement = SqlStatement.parse(sql);
		query.executionMode = commandType;
		return query;
	}
}
