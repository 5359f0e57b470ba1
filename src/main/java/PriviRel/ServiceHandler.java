package PriviRel;

/**
 * A handler the provider runs a service request with: the request carries the statement and its
 * inputs, and the handler pushes the result rows on it.
 */
public interface ServiceHandler {
	void execute(ServiceRequest request) throws SqlException;

	String getName();
}
