/*
 * Loads certificates and an optional private key from encoded store data, then answers lookups
 * against what was loaded. load records the inputs and passes the data to loadCertificates. That
 * method PEM-decodes the text store types and reads entries through a CertReader into CertRecord
 * objects. It then builds keyEntry from the reader's holder. If a private key is present but no
 * certificates are, it adds a generated self-signed record marked as default. findCertificateInfo
 * picks a record by thumbprint, by issuer and serial, or by alias, switches the reader to that
 * alias, and caches the result in certificateBytes, which getCertificate reads later. The key,
 * chain and listing methods all read the certificates vector and keyEntry as they were left by
 * loading or by the last lookup.
 */
package PriviRel;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Certificate store loaded from encoded certificate or key data and a password.
 * 
 * Certificates can be looked up by thumbprint, by issuer name and serial number
 * or by subject alias. The store exposes the keys, the certificate chains and
 * the details of the certificates it holds. When only a private key is loaded,
 * a self-signed certificate is generated for it.
 * 
 * @see #load(int, byte[], String)
 * @see CertVisitor
 * @see CertDetails
 */
public class CertificateStore extends AbstractCertStore implements CertStore {

	/**
	 * Built from the reader's holder during loading and rebuilt when findCertificateInfo selects a
	 * record. Null means no key entry, which getKeyType reports as -1 or 0.
	 */
	protected KeyEntry keyEntry = null;
	/**
	 * Passed to CertUtil.buildKeyEntry. No code here changes it from the empty string.
	 */
	protected String storeAlias = "";
	/**
	 * Holds CertRecord objects in reader order. When the reader yields none and a private key
	 * exists, it holds a single generated self-signed record instead. Every lookup scans this
	 * vector from the start.
	 */
	protected Vector certificates = new Vector();
	/**
	 * Subject name of the record last selected by findCertificateInfo.
	 */
	protected String certAlias = ""; 
	protected int storeType = 0;
	protected byte[] encodedData = EMPTY_BYTES;
	protected String password = "";
	/**
	 * Filled only when the holder is not encoded and the reader has a key. When non-empty,
	 * findCertificateInfo describes this key instead of any matched certificate.
	 */
	protected byte[] publicKeyBytes = EMPTY_BYTES;
	/**
	 * Bytes of the last CertDetails built by findCertificateInfo. getCertificate returns null
	 * until such a lookup succeeds.
	 */
	protected byte[] certificateBytes = EMPTY_BYTES;
	/**
	 * Replaced by the holder's attributes on loading and on each record selection.
	 */
	protected Hashtable attributes = new Hashtable();
	/**
	 * Kept after loading so findCertificateInfo can change the selected alias and rebuild keyEntry
	 * and attributes from it.
	 */
	private CertReader reader = null;
	
	protected CertificateStore() {
		super(new Object());
	}

	/**
	 * The normalized data is kept in encodedData, but loadCertificates parses the array exactly as
	 * passed in.
	 */
	@Override
	public void load(int storeType, byte[] encodedData, String password) {
		this.password = password;
		this.storeType = storeType;
		this.encodedData = CodecUtil.normalize(encodedData);
		loadCertificates(storeType, encodedData);
	}

	public void clear() {
	}
	
	/**
	 * Fills certificates, keyEntry, attributes and possibly publicKeyBytes from the data. Reader
	 * failures are mapped to StoreException codes.
	 */
	private void loadCertificates(int storeType, byte[] encodedData) {

		// Store types 20 and 23 are rejected with error 702 before any parsing.
		if (storeType == 20 || storeType == 23) {
			throw new StoreException(702, "PKCS#11 store type is not supported in Java");
		}
		
		String storeText = CodecUtil.asText(encodedData);
		// For these store types the bytes are read as text and PEM-decoded. All other types are
		// parsed as raw bytes.
		if (storeType == 6 || storeType == 8 ||
			storeType == 13 || storeType == 14 ||
			storeType == 16 || storeType == 18 ||
			storeType == 21) {
			encodedData = CertUtil.decodePem(storeText);
		}

		// Null or empty data, including an empty PEM decode result, leaves the store empty without
		// raising an error.
		if (encodedData == null || encodedData.length == 0) {
			return;
		} else {
			if (CodecUtil.looksLikePem(encodedData)) {
				String pemText = CodecUtil.asTextRaw(encodedData);
				// Data that carries BEGIN and END markers but has no newline is passed to
				// CertUtil.verifyPem before reading.
				if (pemText.contains("----BEGIN ") && pemText.contains("----END ") && !pemText.contains("\n")) {
					CertUtil.verifyPem(pemText);
				}
			}
		}

		// Captures the reader's error text so the catch block can turn known messages into
		// specific error codes.
		String message = "";
		try {
			reader = new CertReader();
			reader.read(encodedData, password);
			// A missing holder means the data could not be read. The exception thrown here is
			// caught below and translated.
			if (reader.getHolder() == null) {
				message = reader.getErrorMessage();
				throw new StoreException("Invalid certificate data");
			}
			
			Vector entries = reader.getEntries();
			for (int i = 0; i < entries.size(); i++) {
				CertEntry certEntry = (CertEntry) entries.get(i);
				CertRecord certRec = new CertRecord();
				certRec.certHolder = certEntry.holder;
				// Each record's alias is its subject name, which alias and chain lookups compare
				// against.
				certRec.certAlias = getSubjectName(certEntry.holder);
				certificates.add(certRec);
			}
			if (reader.getHolder() != null) {
				keyEntry = CertUtil.buildKeyEntry(reader.getHolder(), storeAlias);
				attributes = reader.getHolder().attributes;
				// Raw public key bytes are kept only for a holder that is not encoded and a reader
				// that reports a key.
				if (!reader.getHolder().getEncoded() && reader.hasKey()) {
					publicKeyBytes = reader.getHolder().getPublicKeyBytes();
					if (publicKeyBytes.length == 0) {
						// If the holder gives no raw bytes, the PEM encoding has its PUBLIC KEY
						// header and footer lines removed, and the remaining text is converted
						// back to bytes.
						publicKeyBytes = CodecUtil.fromText(CertUtil.encodePem(reader.getHolder()).replace("-----BEGIN PUBLIC KEY-----\r\n", "").replace("-----END PUBLIC KEY-----\r\n", ""));
					}
				}
			}
		}
		catch (StoreException ex) {
			// Two reader messages map to codes 280 and 4001. An exception that already carries
			// 4001 is rethrown unchanged. Every other StoreException becomes code 271.
			if (message.contains("Error decoding key: The specified password is not correct.")) {
				throw new StoreException(280, "Error decoding key: The specified password is not correct.");
			} else if (message.contains("Cannot open certificate store: PPK version 3 is not supported in FIPS compliance mode.")) {
				throw new StoreException(4001, "Cannot open certificate store: PPK version 3 is not supported in FIPS compliance mode.");
			}
			if (ex.getErrorCode() == 4001) {
				throw ex;
			}
			throw new StoreException(271, "The certificate store could not be opened.");
		}
		
		
		// A private key with no certificates gets a generated self-signed certificate. It is
		// marked default so that an alias lookup selects it.
		if (certificates.size() == 0 && this.keyEntry != null && this.keyEntry.getPrivateKey() != null) {
			CertRecord cert = new CertRecord();
			cert.certHolder = createSelfSignedEntry(this.keyEntry);
			CodecUtil.validateKey(this.getEncodedCertificate(cert.certHolder));
			cert.certAlias = getSubjectName(cert.certHolder);
			cert.isDefault = true;
			certificates.add(cert);
		}
	}

	/**
	 * Signs a certificate for the key with subject CN=pem_key_ followed by a new suffix, using
	 * SHA1. A CertParseException is rethrown as StoreException.
	 */
	private static X509Holder createSelfSignedEntry(KeyEntry keyEntry) {
		X509Holder certHolder = new X509Holder();

		CertBuilder builder =  new CertBuilder();
		CertUtil.initBuilder(builder, keyEntry);
		try {
			certHolder.certificate = CertUtil.signCertificate(
					builder, "CN=pem_key_" + CodecUtil.newSuffix(), 1, 0, 365, null, null, "SHA1");
		} catch (CertParseException ex) {
			throw new StoreException(ex);
		}
		return certHolder;
	}


	/**
	 * Returns the attributes of the loaded key entry.
	 * 
	 * @return the attributes of the certificate store
	 */
	@Override
	public Hashtable getAttributes() {
		return this.attributes;
	}

	/**
	 * Finds and initializes information about the certificate whose MD5, SHA-1
	 * or SHA-256 thumbprint (hex) equals <code>certThumbprint</code>.
	 *
	 * @param certThumbprint the thumbprint of the certificate
	 * @return information about the certificate
	 * @see #findCertificateInfo(String, byte[])
	 * @see CertDetails
	 */
	@Override
	public CertDetails findCertificateInfo(String certThumbprint) {
		return findCertificateInfo("", "", "", null, certThumbprint);
	}

	/**
	 * Finds and initializes information about a certificate matching the alias
	 * or the given public key data.
	 * <br><br>
	 * "*" matches the first certificate; otherwise a certificate whose subject
	 * matches or contains <code>certAlias</code> is used. A certificate matching
	 * the fingerprint of <code>publicKeyBytes</code> takes precedence.
	 * 
	 * @param certAlias specifies the certificate
	 * @param publicKeyBytes specifies the public key data
	 * @return information about the certificate
	 * @see #findCertificateInfo(String)
	 * @see CertDetails
	 */
	@Override
	public CertDetails findCertificateInfo(String certAlias, byte[] publicKeyBytes) {
		return findCertificateInfo("", "", certAlias, publicKeyBytes, null);
	}

	/**
	 * Scans certificates once and applies the first criterion that is present: a non-empty
	 * thumbprint, then issuer name plus serial, then alias. Stored publicKeyBytes take priority
	 * over any match. Otherwise the found record is described, and error 272 is raised if nothing
	 * matched. A record match also changes certAlias, keyEntry and attributes. certificateBytes is
	 * set on both success paths.
	 */
	protected CertDetails findCertificateInfo(String issuerName, String issuerSerial, String certAlias, byte[] publicKeyBytes, String certThumbprint) {
		CertRecord foundRec = null;

		// search by thumbprint
		if (certThumbprint != null) {
			// Lowercased before comparing against each record's hash strings.
			certThumbprint = certThumbprint.toLowerCase();
		}
		for (int i = 0; i < certificates.size(); i++) {
			CertRecord currentRec = (CertRecord)certificates.get(i);
			if (certThumbprint != null && certThumbprint.length() > 0) {
				String thumbprint = "";
				// The hash is chosen by hex length: 32 for MD5, 40 for SHA-1, 64 for SHA-256. Any
				// other non-empty length throws 272 on the first record, so an empty store does
				// not throw here.
				if (certThumbprint.length() == 32) {
					// MD5
					thumbprint = currentRec.md5Hash();
				} else if (certThumbprint.length() == 40) {
					// SHA-1
					thumbprint = currentRec.sha1Hash();
				} else if (certThumbprint.length() == 64) {
					// SHA-256
					thumbprint = currentRec.sha256Hash();
				} else {
					throw new StoreException(272, "Unsupported thumbprint hash algorithm.");
				}
				if (thumbprint.equals(certThumbprint)) {
					foundRec = currentRec;
					break;
				}
				// search by issuer name and serial number
			} else if (issuerName.length() > 0 && issuerSerial.length() > 0) {
				String issuer = getIssuerName(currentRec.certHolder);
				String serial = getSerialNumber(currentRec.certHolder);
				if (issuer.equals(issuerName) && serial.toUpperCase().equals(issuerSerial.toUpperCase())) {
					foundRec = currentRec;
				}
				// search by alias
			} else {
				String certName = getSubjectName(currentRec.certHolder);
				// Checks run in order. "*" takes the first record. A default record is taken when
				// it is reached. An exact or normalized match stops the scan. A substring match is
				// kept only if nothing was found earlier, and the scan continues.
				if (certAlias.equals("*")) {
					foundRec = currentRec;
					break;
				} else if (currentRec.isDefault) {
					foundRec = currentRec;
					break;
				} else if (CodecUtil.matches(certName, certAlias) || CodecUtil.matches(CertUtil.normalizeName(certName), CertUtil.normalizeName(certAlias))) {
					foundRec = currentRec;
					break;
				} else if (foundRec == null && (certName.toLowerCase().indexOf(certAlias.toLowerCase()) > -1 || (CertUtil.normalizeName(certName).toLowerCase().indexOf(CertUtil.normalizeName(certAlias.toLowerCase())) > -1))) {
					foundRec = currentRec;
				}

				// Reached only when no branch above broke out of the loop. A record whose encoded
				// certificate equals the fingerprint of publicKeyBytes overrides any earlier
				// choice.
				if (CodecUtil.sameBytes(CertUtil.fingerprintOf(publicKeyBytes), getEncodedCertificate(currentRec.certHolder))) {
					foundRec = currentRec;
				}
			}
		}
		CertDetails info = new CertDetails();

		// The details describe the stored key. Its algorithm name comes from keyEntry's key type,
		// values 1 to 4, and its digests are taken over the normalized key bytes.
		if (this.publicKeyBytes != null && this.publicKeyBytes.length > 0) {
			info.setEncoded(this.publicKeyBytes);

			if (this.keyEntry.getKeyType() == 1) {
				info.setKeyAlgorithm("RSA");
			} else if (this.keyEntry.getKeyType() == 2) {
				info.setKeyAlgorithm("DSA");
			} else if (this.keyEntry.getKeyType() == 3) {
				info.setKeyAlgorithm("ECC");
			} else if (this.keyEntry.getKeyType() == 4) {
				info.setKeyAlgorithm("EdDSA");
			}
			byte[] digestData = CertUtil.normalizeKey(this.publicKeyBytes);
			info.setMd5(CertUtil.hexDigest("MD5", digestData));
			info.setSha1(CertUtil.hexDigest("SHA1", digestData));
			info.setSha256(CertUtil.hexDigest("SHA256", digestData));
			
			if (this.keyEntry != null) {
				// Replaces the encoded value set above with keyEntry's encoded key.
				info.setEncoded(this.keyEntry.getEncodedKey());
			}
		} else if (foundRec != null) {
			// Selecting the alias in the reader makes keyEntry and attributes follow the chosen
			// certificate.
			this.certAlias = getSubjectName(foundRec.certHolder);
			if (this.reader != null) {
				this.reader.selectAlias(this.certAlias);				
				this.keyEntry = CertUtil.buildKeyEntry(this.reader.getHolder(), this.storeAlias);
				this.attributes = this.reader.getHolder().attributes;
			}

			byte[] encoded = getEncodedCertificate(foundRec.certHolder);
			info.setEncoded(encoded);
			info.setValidFrom(getValidFrom(foundRec.certHolder));
			info.setValidTo(getValidTo(foundRec.certHolder));
			info.setExtensions(getExtensionList(foundRec.certHolder));
			info.setIssuerName(getIssuerName(foundRec.certHolder));
			info.setIssuerDisplayName(getIssuerDisplayName(foundRec.certHolder));
			info.setAlias(foundRec.certAlias);
			info.setKeyAlgorithm(getPublicKeyAlgorithm(foundRec.certHolder));
			info.setKeyBits(getPublicKeyBits(foundRec.certHolder));
			info.setSerialNumber(getSerialNumber(foundRec.certHolder));
			info.setSignatureAlgorithm(getSignatureAlgorithm(foundRec.certHolder));
			info.setSubjectName(this.certAlias);
			info.setSubjectNameHash(getSubjectNameHash(foundRec.certHolder));
			// Thumbprints are digests of the normalized encoded certificate returned by
			// getEncodedCertificate.
			info.setMd5(CertUtil.hexDigest("MD5", encoded));
			info.setSha1(CertUtil.hexDigest("SHA1", encoded));
			info.setSha256(CertUtil.hexDigest("SHA256", encoded));
			info.setVersion(getVersion(foundRec.certHolder));
			info.setLabel(foundRec.certLabel);
			info.setDefault(foundRec.isDefault);

		} else {
			throw new StoreException(272, "Cannot find specified certificate.");
		}
		// Cached for getCertificate.
		this.certificateBytes = info.toBytes();

		return info;
	}

	protected byte[] getEncodedCertificate(X509Holder certHolder) {
		return CodecUtil.normalize(certHolder.getEncoded());
	}

	protected String getValidFrom(X509Holder certHolder) {
		return DateFormatUtil.format(CertUtil.timeOf(certHolder.certificate.tbs.validity.notBefore.time,
				certHolder.certificate.tbs.validity.notBefore.zone), "dd-MMM-yyyy HH:mm:ss");
	}

	protected String getValidTo(X509Holder certHolder) {
		return DateFormatUtil.format(CertUtil.timeOf(certHolder.certificate.tbs.validity.notAfter.time,
				certHolder.certificate.tbs.validity.notAfter.zone), "dd-MMM-yyyy HH:mm:ss");
	}

	/**
	 * An absent extensions block yields an empty vector instead of null.
	 */
	protected Vector getExtensionList(X509Holder certHolder) {
		if (certHolder.certificate.tbs.extensions.present) {
			ExtensionList2 list = new ExtensionList2();
			list.setData(certHolder.certificate.tbs.extensions.bytes);
			return CertUtil.extensionsOf(list);
		}
		return new Vector();
	}

	protected String getIssuerName(X509Holder certHolder) {
		return CertUtil.nameString(certHolder.certificate.tbs.issuer.name);
	}

	protected String getIssuerDisplayName(X509Holder certHolder) {
		return CertUtil.displayName(certHolder.certificate.tbs.issuer.name, true);
	}

	protected static String getPublicKeyAlgorithm(X509Holder certHolder) {
		return CertUtil.algorithmName(certHolder.certificate.tbs.publicKeyInfo);
	}

	protected String getPublicKeyString(X509Holder certHolder) {
		return CertUtil.encodeKey(certHolder.certificate.tbs.publicKeyInfo);
	}

	protected int getPublicKeyBits(X509Holder certHolder) {
		return CertUtil.keyBits(certHolder.certificate.tbs.publicKeyInfo);
	}

	/**
	 * Reads the serial bytes as an unsigned integer in upper-case hex, then left-pads to two
	 * digits per byte. For example, bytes 00 0A give "A", which is padded to "000A".
	 */
	protected String getSerialNumber(X509Holder certHolder) {
		byte[] backing = certHolder.certificate.tbs.serial.bytes;
		String snum = (new BigInteger(1, backing)).toString(16).toUpperCase();
		// pad with leading zeros to two hex digits per byte
		int size = snum.length();
		while (size < backing.length * 2) {
			snum = "0" + snum;
			size++;
		}
		return snum;
	}

	protected String getSignatureAlgorithm(X509Holder certHolder) {
		return CertUtil.signatureName(certHolder.certificate.signature.algorithm.id);
	}

	protected static String getSubjectName(X509Holder certHolder) {
		return CertUtil.nameString((certHolder.certificate.tbs.subject.name));
	}

	/**
	 * SHA-1 hex digest of the encoded subject name.
	 */
	protected static String getSubjectNameHash(X509Holder certHolder) {
		return CertUtil.hexDigest("SHA1", certHolder.certificate.tbs.subject.name.getEncoded());
	}

	/**
	 * Version values 0, 1 and 2 map to V1, V2 and V3. Any other value gives an empty string.
	 */
	protected String getVersion(X509Holder certHolder) {
		switch(((CertVersion)certHolder.certificate.tbs.versionInfo.version).value) {
		case 0:
			return "V1";
		case 1:
			return "V2";
		case 2:
			return "V3";
		default: {
			return "";
		}
		}
	}

	/**
	 * Returns the private key of the loaded key entry.
	 * 
	 * @param certAlias the certificate alias
	 * @return the private key or null if no key entry is loaded
	 */
	@Override
	public PrivateKey getPrivateKey(String certAlias) {
		// certAlias is not used. The key entry's private key is returned whatever alias is asked
		// for.
		if (keyEntry != null) {
			return keyEntry.getPrivateKey();
		}
		return null;
	}

	@Override
	public PublicKey getPublicKey(String issuerAlias, byte[] publicKeyEncoded) {
		// With a key entry present, its public key is returned regardless of the arguments.
		// Otherwise the matching is the same as in getPublicKeyPem.
		if (keyEntry != null) {
			return keyEntry.getPublicKey();
		} else {
			CertRecord foundRec = null;
			for (int i = 0; i < certificates.size(); i++) {
				CertRecord currentRec = (CertRecord)certificates.get(i);
				// "*" selects every record in turn, so the last one is kept. An exact subject
				// match replaces earlier choices, while a substring match counts only if nothing
				// was found before.
				if (issuerAlias.equals("*")) {
					foundRec = currentRec;
				} else if (getSubjectName(currentRec.certHolder).equals(issuerAlias)) {
					foundRec = currentRec;
				} else if (foundRec == null && getSubjectName(currentRec.certHolder).indexOf(issuerAlias) > -1) {
					foundRec = currentRec;
				}
				// A certificate equal to the fingerprint of publicKeyEncoded overrides any alias
				// match.
				if (CodecUtil.sameBytes(CertUtil.fingerprintOf(publicKeyEncoded), getEncodedCertificate(currentRec.certHolder))) {
					foundRec = currentRec;
				}
			}
			if (foundRec == null) {
				return null;
			}
			return toPublicKey(foundRec.certHolder);
		}
	}

	protected PublicKey toPublicKey(X509Holder certHolder) {
		if (certHolder == null) {
			return null;
		}
		return CertUtil.toPublicKey(certHolder.certificate.tbs.publicKeyInfo);
	}

	/**
	 * Returns the public key of the matching certificate, or else of the loaded
	 * key entry, in PEM format.
	 * 
	 * @param issuerAlias the certificate alias, "*" for any certificate
	 * @param publicKeyEncoded public key data identifying the certificate
	 * @return the public key in PEM format
	 */
	@Override
	public String getPublicKeyPem(String issuerAlias, byte[] publicKeyEncoded) {
		// Unlike getPublicKey, a matching certificate takes priority over keyEntry here.
		CertRecord foundRec = null;
		for (int i = 0; i < certificates.size(); i++) {
			CertRecord currentRec = (CertRecord)certificates.get(i);
			if (issuerAlias.equals("*")) {
				foundRec = currentRec;
			} else if (getSubjectName(currentRec.certHolder).equals(issuerAlias)) {
				foundRec = currentRec;
			} else if (foundRec == null && getSubjectName(currentRec.certHolder).indexOf(issuerAlias) > -1) {
				foundRec = currentRec;
			}
			if (CodecUtil.sameBytes(CertUtil.fingerprintOf(publicKeyEncoded), getEncodedCertificate(currentRec.certHolder))) {
				foundRec = currentRec;
			}
		}
		PublicKey key = null;
		String type = "";
		byte[] encoded = EMPTY_BYTES;
		if (foundRec != null && foundRec.certHolder != null) {
			// the certificate store does hold a certificate
			key = toPublicKey(foundRec.certHolder);
			type = getPublicKeyString(foundRec.certHolder);
		} else if (this.keyEntry != null){
			// the certificate store has a key entry
			key = this.keyEntry.getPublicKey();
			if (this.keyEntry.getKeyType() == 1) {
				type = "RSA";
			}  else if (this.keyEntry.getKeyType() == 2) {
				type = "DSA";
			}  else if (this.keyEntry.getKeyType() == 3) {
				type = "ECC";
			}   else if (this.keyEntry.getKeyType() == 4) {
				type = "EdDSA";
			}
		}
		// With neither a certificate nor a key entry, EMPTY_BYTES is passed to toPem.
		if (key != null) {
			encoded = key.getEncoded();
		}
		return CodecUtil.format(CodecUtil.toPem(encoded, "PUBLIC KEY"));
	}


	/**
	 * Returns null when there is no key entry or when any exception occurs. A key entry without a
	 * private key passes empty bytes to toPem.
	 */
	public String getPrivateKeyPem(String certAlias) {
		try {
			if (keyEntry == null) {
				return null;
			}
			PrivateKey keyValue = keyEntry.getPrivateKey();
			byte[] encoded = EMPTY_BYTES;
			if (keyValue != null) {
				encoded = keyValue.getEncoded();
			}
			return CodecUtil.format(CodecUtil.toPem(encoded, "PRIVATE KEY"));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean hasPrivateKey(String certAlias) {
		try {
			if (keyEntry == null) {
				return false;
			}
			return (keyEntry.getPrivateKey() != null);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getKeyPassword(String serverAlias) {
		return "";
	}


	/**
	 * -1 means certificates are loaded without a key entry. 0 means the store is empty.
	 */
	@Override
	public int getKeyType() {
		if (this.keyEntry == null) {
			if (certificates.size() > 0) {
				return -1;
			} else {
				return 0;
			}
		}
		return keyEntry.getKeyType();
	}

	@Override
	public CertWrapper[] getCertificateChain(String certAlias) {
		Vector certs = new Vector();
		X509Holder currentHolder = null;		
		for (int i = 0; i < certificates.size(); i++) {
			CertRecord currentRec = (CertRecord)certificates.get(i);
			if (currentRec.certAlias.equals(certAlias)) {
				currentHolder = currentRec.certHolder;
			}
		}
		if (currentHolder == null && certificates.size() > 0) {
			currentHolder = ((CertRecord)certificates.get(0)).certHolder;
		}
		if (currentHolder != null) {
			certs.add(new CertWrapper(CodecUtil.toPem(getEncodedCertificate(currentHolder), "CERTIFICATE")));
			buildChain(currentHolder, certs);	
		}
		return (CertWrapper[])certs.toArray(new CertWrapper[]{});
	}

	/**
	 * A self-issued certificate ends the chain. Otherwise the first record whose subject equals
	 * the issuer and which CertUtil.isIssuedBy confirms is appended, and the walk continues from
	 * it. Records that fail to parse are skipped.
	 */
	private void buildChain(X509Holder certImpl, Vector certs) {
		String startSubject = getSubjectName(certImpl);
		String startIssuer = getIssuerName(certImpl);
		if (startSubject.equals(startIssuer)) {
			return;
		}
		for (int i = 0; i < certificates.size(); i++) {
			CertRecord currentRec = (CertRecord)certificates.get(i);
			X509Holder issuerHolder = currentRec.certHolder;
			String subject = getSubjectName(issuerHolder);
			if (startIssuer.equals(subject)) {
				CertWrapper wrapper = new CertWrapper(CodecUtil.toPem(getEncodedCertificate(currentRec.certHolder), "CERTIFICATE"));
				try {
					if (CertUtil.isIssuedBy(certImpl.certificate, wrapper)) {
						certs.add(wrapper);
						buildChain(issuerHolder, certs);
						return;
					}
				} catch (CertParseException ex) {
					// ignored
				}
			}
		}
	}


	/**
	 * Passes every certificate of the store, PEM encoded, to the visitor together
	 * with its subject name, issuer name and serial number.
	 * 
	 * @param visitor receives the certificates
	 */
	@Override
	public void listCertificates(CertVisitor visitor) throws Exception {
		for (int i = 0; i < certificates.size(); i++) {
			CertRecord currentRec = (CertRecord)certificates.get(i);
			X509Holder certHolder = currentRec.certHolder;
			visitor.visit(CodecUtil.toPem(getEncodedCertificate(certHolder), "CERTIFICATE"), 
					getSubjectName(certHolder), 
					getIssuerName(certHolder), 
					getSerialNumber(certHolder), 
					false);
		}
	}

	@Override
	public Certificate[] getJavaCertificateChain(String alias) {
		// Converts each PEM wrapper of the chain into a certificate, keeping the chain's order.
		CertWrapper[] chain = getCertificateChain(alias);
		Certificate[] javaCertChain = new Certificate[chain.length];
		for (int i = 0; i < chain.length; i++) {
			javaCertChain[i] = CertUtil.toCertificate(chain[i].getEncodedBytes());
		}
		return javaCertChain;
	}

	@Override
	public X509Certificate getCertificate() {
		// Parses the bytes cached by the last successful findCertificateInfo, or returns null
		// before any such call.
		if (certificateBytes != null && certificateBytes.length > 0) {
			return CertUtil.toCertificate(certificateBytes);
		}
		return null;
	}

	@Override
	public void setCertificate(X509Certificate cert) {
		// Always throws error 702.
		throw new StoreException(702, "Functionality not available");
	}

}
