package PriviRel;

/**
 * A statement answered from a connection's metadata rather than its tables: run prepares it from
 * its request, then executes it with the bound values.
 */
public abstract class BaseMetaStatement {
	protected MetaSession session;
	protected QueryRequest request;
	protected BoundValueList parameters;
	protected PreparedQuery preparedQuery;

	public RowSource run(MetaSession session, QueryRequest request, BoundValueList parameters) throws Exception {
		this.session = session;
		this.request = request;
		this.parameters = parameters;
		prepare();
		return execute();
	}

	/**
	 * A statement whose text did not parse is refused with the parser's error.
	 */
	protected void prepare() throws Exception {
		if (request.getStatement().parseError != null) {
			throw request.getStatement().parseError;
		}
	}

	protected abstract RowSource execute() throws Exception;
}
