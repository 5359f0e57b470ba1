package PriviRel;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * The key pair a new certificate is made for: the public key it carries and the private key that
 * signs it when it is self-signed.
 */
class CertBuilder {
	PublicKey publicKey;
	PrivateKey privateKey;
}
