package PriviRel;

/**
 * What a service request carries as its "connection" attribute.
 */
public interface ConnectionHolder {
	/**
	 * The connection's logging handle, or null.
	 */
	Connection getConnection();
}
