package PriviRel;

/**
 * An error the provider raises where no checked exception can pass; the statement reports its
 * message to the caller as an SQLException.
 */
public class RuntimeSqlException extends RuntimeException {
	public RuntimeSqlException(String message) {
		super(message);
	}
}
