/*
 * Lets the PKCS#7 loader fill a CertDetails under its own setter names. Each setter forwards to
 * the matching inherited setter, and getEncoded forwards to the inherited toBytes. Only publicKey
 * and keyInfo are held here.
 */
package PriviRel;

/**
 * CertDetails under the names the PKCS#7 loader sets them by, with the certificate's public key
 * and key entry besides.
 */
public class CertificateDetails extends CertDetails {
	/**
	 * Empty rather than null until setPublicKey is called.
	 */
	protected String publicKey = "";
	protected KeyEntry keyInfo;

	public byte[] getEncoded() {
		return toBytes();
	}

	public void setIssuer(String issuer) {
		setIssuerName(issuer);
	}

	public void setFriendlyName(String friendlyName) {
		setAlias(friendlyName);
	}

	public void setSubject(String subject) {
		setSubjectName(subject);
	}

	public void setPublicKeyAlgorithm(String algorithm) {
		setKeyAlgorithm(algorithm);
	}

	public void setPublicKeyBits(int bits) {
		setKeyBits(bits);
	}

	public void setMd5Thumbprint(String thumbprint) {
		setMd5(thumbprint);
	}

	public void setSha1Thumbprint(String thumbprint) {
		setSha1(thumbprint);
	}

	public void setSha256Thumbprint(String thumbprint) {
		setSha256(thumbprint);
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * Package-private, so only code in this package can attach the key entry.
	 */
	void setKeyInfo(KeyEntry keyInfo) {
		this.keyInfo = keyInfo;
	}
}
