package PriviRel;

/**
 * A certificate that could not be made, parsed or checked.
 */
class CertParseException extends Exception {
	CertParseException(String message) {
		super(message);
	}
}
