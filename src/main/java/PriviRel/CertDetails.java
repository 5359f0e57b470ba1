/*
 * Carries the facts about one certificate, or about a lone key, as plain fields filled through
 * setters. Every reference field starts empty (a zero-length array, "" or an empty Vector) rather
 * than null, so an unset value reads as empty; keyBits and isDefault start at 0 and false. toBytes
 * is the only getter, and each setter stores the value it is given with no check or copy.
 */
package PriviRel;

import java.util.Vector;

/**
 * What a store tells about one certificate, or about the key it holds when it has no certificate.
 */
public class CertDetails {
	/**
	 * Empty until setEncoded, so toBytes gives zero bytes rather than null for details never
	 * filled.
	 */
	protected byte[] encoded = new byte[0];
	protected String keyAlgorithm = "";
	protected int keyBits;
	protected String md5 = "";
	protected String sha1 = "";
	protected String sha256 = "";
	protected String validFrom = "";
	protected String validTo = "";
	/**
	 * A raw Vector, so the element type is not fixed here; setExtensions replaces the whole list
	 * rather than adding to it.
	 */
	protected Vector extensions = new Vector();
	protected String issuerName = "";
	protected String issuerDisplayName = "";
	protected String alias = "";
	protected String serialNumber = "";
	protected String signatureAlgorithm = "";
	protected String subjectName = "";
	protected String subjectNameHash = "";
	protected String version = "";
	protected String label = "";
	protected boolean isDefault;

	/**
	 * The encoded certificate, or the encoded key.
	 */
	public byte[] toBytes() {
		return encoded;
	}

	/**
	 * The caller's array itself is kept, so later writes to that array show through toBytes.
	 */
	public void setEncoded(byte[] encoded) {
		this.encoded = encoded;
	}

	public void setKeyAlgorithm(String keyAlgorithm) {
		this.keyAlgorithm = keyAlgorithm;
	}

	public void setKeyBits(int keyBits) {
		this.keyBits = keyBits;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}

	public void setSha256(String sha256) {
		this.sha256 = sha256;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}

	public void setExtensions(Vector extensions) {
		this.extensions = extensions;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	public void setIssuerDisplayName(String issuerDisplayName) {
		this.issuerDisplayName = issuerDisplayName;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setSubjectNameHash(String subjectNameHash) {
		this.subjectNameHash = subjectNameHash;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
