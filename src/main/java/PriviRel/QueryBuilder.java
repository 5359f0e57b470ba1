package PriviRel;

import org.w3c.dom.Element;

/**
 * Runs a QBPOSXML query ("<ObjectName>QueryRq") page by page: build sends the first request (with
 * includeAll, as iterator Start), advance the next page (iterator Continue, MaxReturned the page
 * size), stop ends the iterator. getCount gives the iteratorRemainingCount of the last response;
 * the body is the whole response document.
 */
public class QueryBuilder extends XmlRequestBuilder {
	private boolean includeAll = true;
	private int requestType = 101;
	private int pageSize = 0;
	private final StringBuilder criteria = new StringBuilder();
	private String iteratorId = "";
	private int count = 0;

	/**
	 * Whether the query runs on an iterator, a page at a time; without, one request returns it all.
	 */
	public void setIncludeAll(boolean includeAll) {
		this.includeAll = includeAll;
	}

	/**
	 * The kind of request (101: a query, the one kind this builder sends).
	 */
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Adds "Name=Value" to the query: RawSearchCriteriaXML as it is, any other name as an element.
	 */
	public void addCriteria(String criterion) {
		int eq = criterion.indexOf('=');
		String name = criterion.substring(0, eq);
		String value = criterion.substring(eq + 1);
		if (name.equalsIgnoreCase("RawSearchCriteriaXML")) {
			criteria.append(value);
		} else {
			criteria.append('<').append(name).append('>').append(StringUtil.escapeXml(value)).append("</").append(name).append('>');
		}
	}

	/**
	 * The records still to be read after the last page.
	 */
	public int getCount() {
		return count;
	}

	public void build() throws Exception {
		query(includeAll ? " iterator=\"Start\"" : "", criteria.toString());
	}

	public void advance() throws Exception {
		query(" iterator=\"Continue\" iteratorID=\"" + iteratorId + "\"", "<MaxReturned>" + pageSize + "</MaxReturned>");
	}

	public void stop() throws Exception {
		query(" iterator=\"Stop\" iteratorID=\"" + iteratorId + "\"", "");
	}

	private void query(String attributes, String body) throws Exception {
		count = 0;
		Element rs = exchange("<" + objectName + "QueryRq" + attributes + ">" + body + "</" + objectName + "QueryRq>",
				objectName + "QueryRs");
		count = StringUtil.toInt(rs.getAttribute("iteratorRemainingCount"), 0);
		if (!StringUtil.isEmpty(rs.getAttribute("iteratorID"))) {
			iteratorId = rs.getAttribute("iteratorID");
		}
	}
}
