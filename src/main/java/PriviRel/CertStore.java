/*
 * Declares a certificate and key store that is filled by load from encoded data and a password,
 * then queried by alias, thumbprint or public key bytes. Chains come back either as CertWrapper
 * values or as java.security certificates.
 */
package PriviRel;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

/**
 * A store of certificates and keys, loaded from encoded data and a password.
 */
public interface CertStore {
	void load(int storeType, byte[] encodedData, String password);

	Hashtable getAttributes();

	CertDetails findCertificateInfo(String certThumbprint);

	CertDetails findCertificateInfo(String certAlias, byte[] publicKeyBytes);

	PrivateKey getPrivateKey(String certAlias);

	PublicKey getPublicKey(String issuerAlias, byte[] publicKeyEncoded);

	String getPublicKeyPem(String issuerAlias, byte[] publicKeyEncoded);

	boolean hasPrivateKey(String certAlias);

	String getKeyPassword(String serverAlias);

	int getKeyType();

	CertWrapper[] getCertificateChain(String certAlias);

	/**
	 * The only member declared to throw a checked exception; it hands each certificate to the
	 * visitor.
	 */
	void listCertificates(CertVisitor visitor) throws Exception;

	/**
	 * Gives the same alias's chain as getCertificateChain, but as java.security Certificate
	 * objects rather than CertWrapper values.
	 */
	Certificate[] getJavaCertificateChain(String alias);

	X509Certificate getCertificate();

	void setCertificate(X509Certificate cert);
}
