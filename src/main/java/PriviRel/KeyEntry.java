package PriviRel;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * The key of a store: a private key, its public key, or both.
 */
class KeyEntry {
	private final String alias;
	private final PrivateKey privateKey;
	private final PublicKey publicKey;

	KeyEntry(String alias, PrivateKey privateKey, PublicKey publicKey) {
		this.alias = alias;
		this.privateKey = privateKey;
		this.publicKey = publicKey;
	}

	PrivateKey getPrivateKey() {
		return privateKey;
	}

	PublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * 1 RSA, 2 DSA, 3 ECC, 4 EdDSA, 0 another kind.
	 */
	int getKeyType() {
		Key key = privateKey != null ? privateKey : publicKey;
		switch (key == null ? "" : key.getAlgorithm()) {
		case "RSA":
			return 1;
		case "DSA":
			return 2;
		case "EC":
			return 3;
		case "EdDSA":
		case "Ed25519":
		case "Ed448":
			return 4;
		default:
			return 0;
		}
	}

	/**
	 * The X.509 encoding of the public key, or none.
	 */
	byte[] getEncodedKey() {
		return publicKey == null ? new byte[0] : publicKey.getEncoded();
	}
}
