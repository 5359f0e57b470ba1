package PriviRel;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Vector;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Reads certificates and keys from PEM text or DER data: one entry per certificate, the private
 * key going with the certificate of its public key (else the first). A key without certificates
 * gets an entry of its own, which is then the holder but not among the entries. Failures are kept
 * as the error message, leaving no holder.
 */
class CertReader {
	private final Vector entries = new Vector();
	private CertEntry holder;
	private boolean hasKey;
	private String errorMessage = "";

	/**
	 * Each DER element is told by its shape: PrivateKeyInfo starts with its version INTEGER,
	 * EncryptedPrivateKeyInfo has an OCTET STRING second, SubjectPublicKeyInfo a BIT STRING, and
	 * anything else is taken as a certificate.
	 */
	void read(byte[] data, String password) {
		entries.clear();
		holder = null;
		hasKey = false;
		errorMessage = "";
		try {
			if (CodecUtil.looksLikePem(data)) {
				data = CertUtil.decodePem(CodecUtil.asTextRaw(data));
			}
			PrivateKey privateKey = null;
			PublicKey publicKey = null;
			for (int offset = 0; offset < data.length;) {
				DerReader.Node node = DerReader.read(data, offset);
				offset += node.encoded.length;
				int second = node.children.size() > 1 ? node.children.get(1).tag : -1;
				if (!node.children.isEmpty() && node.children.get(0).tag == 0x02) {
					privateKey = toPrivateKey(node.encoded);
				} else if (second == 0x04) {
					privateKey = decrypt(node.encoded, password);
				} else if (second == 0x03) {
					publicKey = CertUtil.toPublicKey(node.encoded);
				} else {
					CertEntry entry = new CertEntry();
					entry.holder = new X509Holder();
					entry.holder.setData(node.encoded);
					entries.add(entry);
				}
			}
			hasKey = privateKey != null || publicKey != null;
			holder = entries.isEmpty() ? (hasKey ? new CertEntry() : null) : (CertEntry) entries.get(0);
			PublicKey derived = CertUtil.derivePublicKey(privateKey);
			for (int i = 0; derived != null && i < entries.size(); i++) {
				CertEntry entry = (CertEntry) entries.get(i);
				if (Arrays.equals(derived.getEncoded(), entry.holder.certificate.tbs.publicKeyInfo)) {
					holder = entry;
				}
			}
			if (holder != null) {
				holder.privateKey = privateKey;
				holder.publicKey = publicKey;
			}
		} catch (Exception e) {
			entries.clear();
			holder = null;
			errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
		}
	}

	Vector getEntries() {
		return entries;
	}

	CertEntry getHolder() {
		return holder;
	}

	boolean hasKey() {
		return hasKey;
	}

	String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Makes the entry whose subject name is alias the holder; without one the holder stays.
	 */
	void selectAlias(String alias) {
		for (int i = 0; i < entries.size(); i++) {
			CertEntry entry = (CertEntry) entries.get(i);
			if (CertUtil.nameString(entry.holder.certificate.tbs.subject.name).equals(alias)) {
				holder = entry;
				return;
			}
		}
	}

	private static PrivateKey toPrivateKey(byte[] pkcs8) throws Exception {
		DerReader.Node algorithm = DerReader.read(pkcs8, 0).children.get(1);
		return CertUtil.keyFactory((String) algorithm.children.get(0).value)
				.generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
	}

	/**
	 * PBES1 schemes are named by the key info itself; for PBES2 the parameters name the scheme.
	 */
	private static PrivateKey decrypt(byte[] encrypted, String password) throws Exception {
		EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(encrypted);
		String scheme = "PBES2".equals(info.getAlgName()) ? info.getAlgParameters().toString() : info.getAlgName();
		Cipher cipher = Cipher.getInstance(scheme);
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(scheme).generateSecret(
				new PBEKeySpec(password == null ? new char[0] : password.toCharArray())), info.getAlgParameters());
		try {
			return toPrivateKey(info.getKeySpec(cipher).getEncoded());
		} catch (InvalidKeySpecException e) {
			throw new StoreException(280, "Error decoding key: The specified password is not correct.");
		}
	}
}
