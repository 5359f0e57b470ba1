package PriviRel;

/**
 * One certificate of a store: the certificate and its alias, the subject name.
 */
class CertRecord {
	X509Holder certHolder;
	String certAlias = "";
	String certLabel = "";
	boolean isDefault;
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
