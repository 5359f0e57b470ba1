package PriviRel;

/**
 * The inputs every provider request takes from its connection's settings: Conn, the gateway
 * connection string (URL, User, Password, Timeout, CompanyFile), QBPOSVersion, QBPOSPractice,
 * QBPOSXMLVersion, PageSize (the Pagesize property) and connectionid, the id the traffic is logged
 * under.
 */
public class RequestDefaults {
	private static final String[] CONN = { "URL", "User", "Password", "Timeout", "CompanyFile" };
	private static final String[][] INPUTS = { { "QBPOSVersion", "qbposversion" }, { "QBPOSPractice", "qbpospractice" },
			{ "QBPOSXMLVersion", "qbposxmlversion" }, { "PageSize", "pagesize" } };

	/**
	 * Adds to the request each input it does not hold yet and the connection has a value for.
	 */
	public static void apply(ServiceRequest context, ResponseElement request) {
		ConnectionSettings connection = (ConnectionSettings) context.getAttribute("connection");
		if (connection == null) {
			return;
		}
		StringBuilder conn = new StringBuilder();
		for (String name : CONN) {
			String value = connection.getProperty(name);
			if (!StringUtil.isNullOrEmpty(value)) {
				conn.append(conn.length() > 0 ? ";" : "").append(name).append("=").append(quote(value));
			}
		}
		setDefault(request, "Conn", conn.toString());
		for (String[] input : INPUTS) {
			setDefault(request, input[0], connection.getProperty(input[1]));
		}
		if (connection instanceof ConnectionContext) {
			setDefault(request, "connectionid", ((ConnectionContext) connection).getConnectionGuid());
		}
	}

	private static void setDefault(ResponseElement request, String name, String value) {
		if (request.getValueCount(name) == 0 && !StringUtil.isNullOrEmpty(value)) {
			request.setValue(name, value);
		}
	}

	/**
	 * A value holding a separator or a quote is quoted, its quotes doubled, as MetaDataUtil.parse
	 * reads it.
	 */
	private static String quote(String value) {
		if (value.indexOf(';') < 0 && value.indexOf('"') < 0 && value.indexOf('\'') < 0) {
			return value;
		}
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}
}
