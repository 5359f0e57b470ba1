package PriviRel;

/**
 * An error raised while an operation or a function runs.
 */
public class FunctionException extends SqlException {
	public FunctionException(String source, String message) {
		super(source, message);
	}
}
