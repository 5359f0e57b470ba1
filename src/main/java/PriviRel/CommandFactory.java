package PriviRel;

/**
 * Makes a Command of a statement's text for a connection: an INSERT or UPSERT with a SELECT (a
 * JoinQuery as written) becomes a TableCommand, which moves the rows the SELECT gives into a table
 * of the connection's cache database; any other statement runs on the connection itself.
 */
public class CommandFactory {
	public Command create(ConnectionHolder connection, int commandType, String sql) throws Exception {
		SqlStatement statement = SqlStatement.parse(sql);
		if (statement.parseError != null) {
			throw statement.parseError;
		}
		if (statement.getParsedStatement() instanceof ValuesClause && ((ValuesClause) statement.getParsedStatement()).getValuesSource() != null) {
			return new TableCommand(connection, (ValuesClause) statement.getParsedStatement());
		}
		return parameters -> {
			SessionBase session = connection.getTopDataAccess();
			return session.execute(session.createQueryObject(new QueryRequest(statement, commandType)), parameters, 0);
		};
	}
}
