package PriviRel;

/**
 * A query run for a statement handle: the parameters its statement names, in the order written,
 * and the columns of the rows it gave.
 */
public class QueryResult {
	private final Statement2 statement;
	private final ResultSet2 rows;

	public QueryResult(Statement2 statement, ResultSet2 rows) {
		this.statement = statement;
		this.rows = rows;
	}

	public DateFormatSpec[] getParameters() {
		return statement.getParameters().toArray(new DateFormatSpec[0]);
	}

	public Column[] getColumns() throws Exception {
		return rows.getColumns();
	}
}
