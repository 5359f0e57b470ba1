package PriviRel;

/**
 * Base of the certificate stores.
 */
public abstract class AbstractCertStore {
	protected static final byte[] EMPTY_BYTES = new byte[0];

	/** The object the store was made for. */
	protected final Object owner;

	protected AbstractCertStore(Object owner) {
		this.owner = owner;
	}
}
