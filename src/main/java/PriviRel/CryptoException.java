package PriviRel;

/**
 * An error of the ciphers and message authentication codes, most often a javax.crypto failure
 * carried as its cause.
 */
public class CryptoException extends Exception {
	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
