package PriviRel;

/**
 * An operation the provider runs on a service request (a read or a write against the gateway).
 */
public interface OperationHandler {
	void execute(ServiceRequest request) throws FunctionException;

	/**
	 * The key under which the operation keeps a cursor between requests, or null.
	 */
	String getCursorKey();
}
