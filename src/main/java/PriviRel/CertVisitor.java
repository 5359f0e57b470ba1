package PriviRel;

/**
 * Receives the certificates of a store, one call each.
 */
public interface CertVisitor {
	/**
	 * @param pem the certificate in PEM form
	 * @param hasPrivateKey whether the store passes the certificate's private key along
	 */
	void visit(byte[] pem, String subject, String issuer, String serialNumber, boolean hasPrivateKey) throws Exception;
}
