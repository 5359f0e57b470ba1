package PriviRel;

/**
 * A source that runs statements through the engine: it evaluates queries, runs them on their
 * tables' rows and passes what it cannot run to the source under it.
 */
public interface DataAccess extends SessionBase {
	SettingsHolder getConnection();

	QueryOutcome execute(QueryRequest request) throws Exception;

	PageSettings getPageSettings();

	/** The data access at the top of the connection's chain. */
	SessionBase getDataAccess();

	QueryHandle newQuery(PreparedQuery originalQuery, SqlStatement statement, BoundValueList parameters, ResultListener listener);

	ExecNode executeNode(Query query, NodeContext context, Table table, NodeMode mode) throws Exception;

	void logExecution(PreparedQuery query);

	ResultSet2 executeQuery(QueryHandle query, int maxRows, boolean fringe) throws Exception;

	/** The source the engine runs over. */
	SessionBase getSourceAccess() throws Exception;

	RecordInfo getRecordInfo(PreparedQuery query) throws Exception;
}
