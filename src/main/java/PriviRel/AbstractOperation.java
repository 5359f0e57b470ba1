package PriviRel;

import java.util.Hashtable;

/**
 * The base of the gateway operations: the request being run, the object it names, the traffic log
 * and the query builders kept between the pages of a query.
 */
public abstract class AbstractOperation implements OperationHandler {
	public static final int SEND_OP = 1;
	public static final int RECEIVE_OP = 2;

	/**
	 * Open paged queries by ConnectionGUID (the query's id), kept until their last page is fetched.
	 */
	protected static final Hashtable<String, QueryBuilder> queryCache = new Hashtable<String, QueryBuilder>();

	protected ServiceRequest request;
	protected String id = "";
	protected String objectName = "";
	protected String objectType = "";

	/**
	 * Writes a request sent (SEND_OP) or a response received (RECEIVE_OP) to the connection's log; the
	 * exchange itself is done by the builders.
	 */
	protected void sendRequest(int op, Connection conn, String connectionId, String data, String method) {
		if (conn != null) {
			conn.log(3, LogCategory.QUERY, (op == SEND_OP ? "Connection {0} sent ({1}): {2}" : "Connection {0} received ({1}): {2}"),
					connectionId, method, data);
		}
	}

	/**
	 * Prepares a query builder from the request (gateway connection, versions, practice mode) and,
	 * when the query has an id, keeps it under that id for the later pages.
	 */
	protected void applyCursor(ServiceRequest request, QueryBuilder builder, String connectionGuid) {
		configure(request, builder);
		if (!StringUtil.isEmpty(connectionGuid)) {
			queryCache.put(connectionGuid, builder);
		}
	}

	/**
	 * The gateway settings every request carries: QBPOSVersion (default 12), QBPOSPractice (default
	 * false), QBPOSXMLVersion (default 1.0) and Conn, the gateway connection string.
	 */
	protected static void configure(ServiceRequest request, XmlRequestBuilder builder) {
		builder.addField("QBPOS=True");
		builder.addField("QBPOSVersion=" + StringUtil.defaultIfEmpty(request.getString("QBPOSVersion"), "12"));
		builder.addField("QBPOSPractice=" + (StringUtil.toBoolean(request.getString("QBPOSPractice"), false) ? "True" : "False"));
		builder.setXmlVersion(StringUtil.defaultIfEmpty(request.getString("QBPOSXMLVersion"), "1.0"));
		builder.setConn(StringUtil.defaultIfEmpty(request.getString("Conn"), ""));
	}

	/**
	 * Called when no further page is to be read: ends the query's iterator at the gateway and drops
	 * the builder. Passes no rows.
	 */
	protected void fetchPage(ServiceRequest request, QueryBuilder builder, String connectionId, String connectionGuid) throws FunctionException {
		Connection conn = ((ConnectionHolder) request.getObject("connection")).getConnection();
		queryCache.remove(connectionGuid);
		if (builder.getCount() > 0) {
			try {
				builder.stop();
			} catch (Exception ex) {
				throw new FunctionException("QBPOSOpsReceiveData", ex.getMessage());
			} finally {
				sendRequest(SEND_OP, conn, connectionId, builder.getUrl(), "GET");
				sendRequest(RECEIVE_OP, conn, connectionId, builder.getBody(), "GET");
			}
		}
	}

	/**
	 * Lets go of a builder: a query builder still held in queryCache is dropped from it.
	 */
	protected void release(ServiceRequest request, XmlRequestBuilder builder) {
		queryCache.values().remove(builder);
	}
}
