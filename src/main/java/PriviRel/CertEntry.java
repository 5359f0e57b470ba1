package PriviRel;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Hashtable;

/**
 * What a CertReader read for one certificate, or for a key without one: the certificate, the
 * private key, a public key given on its own, and the entry's attributes.
 */
class CertEntry {
	X509Holder holder;
	PrivateKey privateKey;
	PublicKey publicKey;
	Hashtable attributes = new Hashtable();

	/**
	 * Whether the entry holds an encoded certificate.
	 */
	boolean getEncoded() {
		return holder != null;
	}

	/**
	 * The encoding of the public key given on its own, or none.
	 */
	byte[] getPublicKeyBytes() {
		return publicKey == null ? new byte[0] : publicKey.getEncoded();
	}
}
