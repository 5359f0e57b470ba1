package PriviRel;

/**
 * Unchecked error for data a routine cannot work on, such as a missing input array; the message
 * names the offending argument.
 */
public class InvalidDataException extends RuntimeException {
	public InvalidDataException(String message) {
		super(message);
	}
}
