package PriviRel;

/**
 * One certificate of a store. CertificateStore fills certHolder and certAlias, the PKCS#7 loader
 * x509 and friendlyName.
 */
class CertRecord {
	X509Holder certHolder;
	String certAlias = "";
	String certLabel = "";
	boolean isDefault;
	X509Holder x509;
	String friendlyName = "";
	KeyEntry keyInfo;

	String md5Hash() {
		return CertUtil.hexDigest("MD5", certHolder.getEncoded());
	}

	String sha1Hash() {
		return CertUtil.hexDigest("SHA1", certHolder.getEncoded());
	}

	String sha256Hash() {
		return CertUtil.hexDigest("SHA256", certHolder.getEncoded());
	}
}
