package PriviRel;

/**
 * An error of the certificate stores and message codecs, carrying a numeric code beside its message.
 * Unchecked, as the stores and key specs raise it from methods that declare no exceptions.
 */
public class StoreException extends RuntimeException {
	private final int errorCode;

	public StoreException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public StoreException(String message) {
		this(0, message);
	}

	public StoreException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.errorCode = cause instanceof StoreException ? ((StoreException) cause).errorCode : 0;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
