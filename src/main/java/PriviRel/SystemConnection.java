package PriviRel;

/**
 * The connection that evaluates a query for the engine: it tells which parts of the query a source
 * runs itself and which the engine must run on the rows.
 */
public interface SystemConnection {
	QueryOutcome executeQuery(QueryRequest request) throws Exception;
}
