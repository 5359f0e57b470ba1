package PriviRel;

/**
 * One certificate of a chain, held in its PEM form.
 */
public class CertWrapper {
	private final byte[] encoded;

	public CertWrapper(byte[] encoded) {
		this.encoded = encoded;
	}

	public byte[] getEncodedBytes() {
		return encoded;
	}
}
