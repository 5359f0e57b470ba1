package PriviRel;

import java.util.Hashtable;

/**
 * Makes the sessions a connection's stores run on: a JDBC driver class and a JDBC URL give a
 * session on that database. The sessions stand on their own, apart from the connection that asks
 * for them.
 */
public class SessionFactory {
	public SessionFactory(ConnectionHolder context) {
	}

	/**
	 * The session is not yet open. properties give "connectionstring" (the JDBC URL).
	 */
	public SessionBase createSession(String driverName, Hashtable<String, String> properties) {
		return new JdbcSession(driverName, properties.get("connectionstring"));
	}
}
