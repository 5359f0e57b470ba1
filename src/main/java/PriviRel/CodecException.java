package PriviRel;

/**
 * An error while encoding or decoding data: a StoreException raised by the codecs.
 */
public class CodecException extends StoreException {
	public CodecException(int errorCode, String message) {
		super(errorCode, message);
	}
}
