package PriviRel;

/**
 * What the nodes of one SELECT share: the query, its bound values and the most rows wanted.
 */
public class NodeContext {
	final ParseContext query;
	final BoundValueList parameters;
	final int maxRows;

	public NodeContext(ParseContext query, BoundValueList parameters, int maxRows) {
		this.query = query;
		this.parameters = parameters;
		this.maxRows = maxRows;
	}
}
