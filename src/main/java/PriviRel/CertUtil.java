package PriviRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.EdECKey;
import java.security.interfaces.EdECPrivateKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Certificate and key helpers of the stores: PEM, names, digests, keys, and the self-signed
 * certificate made for a lone key. java.security parses, verifies and signs; the certificate made
 * here is written with the project's own DER writer.
 */
class CertUtil {
	private static final Pattern PEM_BLOCK = Pattern.compile("-----BEGIN ([^-]+)-----(.*?)-----END \\1-----", Pattern.DOTALL);

	/** Key algorithm OIDs and their java.security names. */
	private static final Map<String, String> KEY_ALGORITHMS = Map.of(
			"1.2.840.113549.1.1.1", "RSA",
			"1.2.840.10040.4.1", "DSA",
			"1.2.840.10045.2.1", "EC",
			"1.3.101.112", "Ed25519",
			"1.3.101.113", "Ed448");

	/** Signature algorithm OIDs and their java.security names. */
	private static final Map<String, String> SIGNATURE_ALGORITHMS = Map.ofEntries(
			Map.entry("1.2.840.113549.1.1.5", "SHA1withRSA"),
			Map.entry("1.2.840.113549.1.1.11", "SHA256withRSA"),
			Map.entry("1.2.840.113549.1.1.12", "SHA384withRSA"),
			Map.entry("1.2.840.113549.1.1.13", "SHA512withRSA"),
			Map.entry("1.2.840.10040.4.3", "SHA1withDSA"),
			Map.entry("2.16.840.1.101.3.4.3.2", "SHA256withDSA"),
			Map.entry("1.2.840.10045.4.1", "SHA1withECDSA"),
			Map.entry("1.2.840.10045.4.3.2", "SHA256withECDSA"),
			Map.entry("1.2.840.10045.4.3.3", "SHA384withECDSA"),
			Map.entry("1.2.840.10045.4.3.4", "SHA512withECDSA"),
			Map.entry("1.3.101.112", "Ed25519"),
			Map.entry("1.3.101.113", "Ed448"));

	static byte[] readFile(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}

	/**
	 * The DER of every PEM block of the text, one after another; text without blocks gives none.
	 * A body that is not Base64 raises 271.
	 */
	static byte[] decodePem(String text) {
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		Matcher block = PEM_BLOCK.matcher(text);
		while (block.find()) {
			try {
				der.writeBytes(Base64.getDecoder().decode(block.group(2).replaceAll("\\s", "")));
			} catch (IllegalArgumentException e) {
				throw new StoreException(271, "Invalid PEM data in " + block.group(1) + ".");
			}
		}
		return der.toByteArray();
	}

	/**
	 * PEM text must hold at least one whole block whose END names its BEGIN.
	 */
	static void verifyPem(String text) {
		if (decodePem(text).length == 0) {
			throw new StoreException(271, "Invalid PEM data.");
		}
	}

	/**
	 * DER as it is, PEM text as the DER of its blocks; null stays null.
	 */
	static byte[] toBinary(byte[] data) {
		if (data == null || !CodecUtil.looksLikePem(data)) {
			return data;
		}
		return decodePem(CodecUtil.asTextRaw(data));
	}

	static byte[] fingerprintOf(byte[] data) {
		return toBinary(data);
	}

	static byte[] normalizeKey(byte[] data) {
		return toBinary(data);
	}

	/**
	 * Drops the blanks around the separators of a distinguished name: "CN=a, O=b" gives "CN=a,O=b".
	 */
	static String normalizeName(String name) {
		return name.replaceAll("\\s*([,=+;])\\s*", "$1");
	}

	static String nameString(X500Principal name) {
		return name.toString();
	}

	/**
	 * The common name; a name without one gives the whole name when fullName is set, else "".
	 */
	static String displayName(X500Principal name, boolean fullName) {
		try {
			for (Rdn rdn : new LdapName(name.getName()).getRdns()) {
				if (rdn.getType().equalsIgnoreCase("CN")) {
					return rdn.getValue().toString();
				}
			}
		} catch (InvalidNameException e) {
			// an RFC 2253 name from X500Principal always parses
		}
		return fullName ? nameString(name) : "";
	}

	static String hexDigest(String algorithm, byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(data));
		} catch (GeneralSecurityException e) {
			throw new StoreException(e);
		}
	}

	static String thumbprint(String algorithm, byte[] data) {
		return hexDigest(algorithm, data);
	}

	static Calendar timeOf(Date time, TimeZone zone) {
		Calendar calendar = Calendar.getInstance(zone, Locale.US);
		calendar.setTime(time);
		return calendar;
	}

	static Vector extensionsOf(ExtensionList2 list) {
		return new Vector(list.elements);
	}

	static KeyFactory keyFactory(String oid) throws GeneralSecurityException {
		return KeyFactory.getInstance(KEY_ALGORITHMS.getOrDefault(oid, oid));
	}

	private static DerReader.Node keyInfo(byte[] publicKeyInfo) {
		return DerReader.read(publicKeyInfo, 0);
	}

	/**
	 * The java.security name of the key's algorithm: RSA, DSA, EC, Ed25519, Ed448, or else its OID.
	 */
	static String algorithmName(byte[] publicKeyInfo) {
		String oid = (String) keyInfo(publicKeyInfo).children.get(0).children.get(0).value;
		return KEY_ALGORITHMS.getOrDefault(oid, oid);
	}

	/**
	 * The public key bits of the SubjectPublicKeyInfo in hex.
	 */
	static String encodeKey(byte[] publicKeyInfo) {
		byte[] bits = keyInfo(publicKeyInfo).children.get(1).content;
		return HexFormat.of().formatHex(bits, 1, bits.length);
	}

	static int keyBits(byte[] publicKeyInfo) {
		PublicKey key = toPublicKey(publicKeyInfo);
		if (key instanceof RSAKey) {
			return ((RSAKey) key).getModulus().bitLength();
		} else if (key instanceof DSAKey) {
			return ((DSAKey) key).getParams().getP().bitLength();
		} else if (key instanceof ECKey) {
			return ((ECKey) key).getParams().getCurve().getField().getFieldSize();
		}
		return (keyInfo(publicKeyInfo).children.get(1).content.length - 1) * 8;
	}

	static PublicKey toPublicKey(byte[] publicKeyInfo) {
		try {
			String oid = (String) keyInfo(publicKeyInfo).children.get(0).children.get(0).value;
			return keyFactory(oid).generatePublic(new X509EncodedKeySpec(publicKeyInfo));
		} catch (GeneralSecurityException e) {
			throw new StoreException(e);
		}
	}

	static String signatureName(String oid) {
		return SIGNATURE_ALGORITHMS.getOrDefault(oid, oid);
	}

	/**
	 * The public key of an RSA (CRT), DSA, EC or EdDSA private key; null for other keys and for null.
	 */
	static PublicKey derivePublicKey(PrivateKey key) {
		try {
			if (key instanceof RSAPrivateCrtKey) {
				RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) key;
				return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()));
			} else if (key instanceof DSAPrivateKey) {
				DSAPrivateKey dsa = (DSAPrivateKey) key;
				BigInteger p = dsa.getParams().getP();
				BigInteger g = dsa.getParams().getG();
				return KeyFactory.getInstance("DSA").generatePublic(
						new DSAPublicKeySpec(g.modPow(dsa.getX(), p), p, dsa.getParams().getQ(), g));
			} else if (key instanceof ECPrivateKey) {
				ECParameterSpec params = ((ECPrivateKey) key).getParams();
				return KeyFactory.getInstance("EC").generatePublic(
						new ECPublicKeySpec(multiply(params.getGenerator(), ((ECPrivateKey) key).getS(), params), params));
			} else if (key instanceof EdECPrivateKey) {
				// The JDK's generator makes the public key of the private key bytes it is given as randomness.
				byte[] bytes = ((EdECPrivateKey) key).getBytes().orElseThrow();
				KeyPairGenerator generator = KeyPairGenerator.getInstance(key.getAlgorithm());
				generator.initialize(((EdECPrivateKey) key).getParams(), new SecureRandom() {
					@Override
					public void nextBytes(byte[] out) {
						System.arraycopy(bytes, 0, out, 0, out.length);
					}
				});
				return generator.generateKeyPair().getPublic();
			}
		} catch (GeneralSecurityException e) {
			throw new StoreException(e);
		}
		return null;
	}

	/**
	 * k times the point on the prime curve of params, by doubling and adding.
	 */
	private static ECPoint multiply(ECPoint point, BigInteger k, ECParameterSpec params) {
		ECPoint result = ECPoint.POINT_INFINITY;
		for (int i = k.bitLength() - 1; i >= 0; i--) {
			result = add(result, result, params);
			if (k.testBit(i)) {
				result = add(result, point, params);
			}
		}
		return result;
	}

	private static ECPoint add(ECPoint a, ECPoint b, ECParameterSpec params) {
		if (a == ECPoint.POINT_INFINITY) {
			return b;
		} else if (b == ECPoint.POINT_INFINITY) {
			return a;
		}
		BigInteger p = ((ECFieldFp) params.getCurve().getField()).getP();
		BigInteger x1 = a.getAffineX(), y1 = a.getAffineY(), x2 = b.getAffineX(), y2 = b.getAffineY();
		BigInteger slope;
		if (!x1.equals(x2)) {
			slope = y2.subtract(y1).multiply(x2.subtract(x1).modInverse(p));
		} else if (y1.equals(y2) && y1.signum() != 0) {
			slope = x1.multiply(x1).multiply(BigInteger.valueOf(3)).add(params.getCurve().getA()).multiply(y1.shiftLeft(1).modInverse(p));
		} else {
			return ECPoint.POINT_INFINITY;
		}
		BigInteger x3 = slope.multiply(slope).subtract(x1).subtract(x2).mod(p);
		return new ECPoint(x3, slope.multiply(x1.subtract(x3)).subtract(y1).mod(p));
	}

	/**
	 * The public key of an entry: the one given on its own, else its certificate's, else the one
	 * its private key gives.
	 */
	private static PublicKey publicKeyOf(CertEntry entry) {
		if (entry.publicKey != null) {
			return entry.publicKey;
		} else if (entry.holder != null) {
			return toPublicKey(entry.holder.certificate.tbs.publicKeyInfo);
		}
		return derivePublicKey(entry.privateKey);
	}

	/**
	 * The key entry of a reader's entry; null when it holds no key.
	 */
	static KeyEntry buildKeyEntry(CertEntry entry, String alias) {
		if (entry.privateKey == null && entry.publicKey == null) {
			return null;
		}
		return new KeyEntry(alias, entry.privateKey, publicKeyOf(entry));
	}

	/**
	 * The entry's public key as "PUBLIC KEY" PEM; empty key data when it has none.
	 */
	static String encodePem(CertEntry entry) {
		PublicKey key = publicKeyOf(entry);
		return CodecUtil.format(CodecUtil.toPem(key == null ? new byte[0] : key.getEncoded(), "PUBLIC KEY"));
	}

	static void initBuilder(CertBuilder builder, KeyEntry keyEntry) {
		builder.publicKey = keyEntry.getPublicKey();
		builder.privateKey = keyEntry.getPrivateKey();
	}

	/**
	 * Makes a V1 certificate for the builder's public key, valid from startDays days from now for
	 * days days, signed with hash and the key's algorithm (e.g. SHA1withRSA) by issuerKey as
	 * issuer, or by the builder's private key as subject when issuer is null.
	 */
	static X509Holder.Certificate signCertificate(CertBuilder builder, String subject, int serial, int startDays, int days,
			X509Holder issuer, PrivateKey issuerKey, String hash) throws CertParseException {
		PrivateKey signer = issuer == null ? builder.privateKey : issuerKey;
		if (builder.publicKey == null || signer == null) {
			throw new CertParseException("The certificate needs a public key and a signing key.");
		}
		String keyAlgorithm = signer.getAlgorithm();
		// EdDSA signs the data itself, so its signature is named by its curve alone.
		String signatureName = signer instanceof EdECKey ? ((EdECKey) signer).getParams().getName()
				: hash + "with" + (keyAlgorithm.equals("EC") ? "ECDSA" : keyAlgorithm);
		String signatureOid = null;
		for (Map.Entry<String, String> entry : SIGNATURE_ALGORITHMS.entrySet()) {
			if (entry.getValue().equals(signatureName)) {
				signatureOid = entry.getKey();
			}
		}
		if (signatureOid == null) {
			throw new CertParseException("Unsupported signature algorithm " + signatureName + ".");
		}
		AlgorithmId algorithm = new AlgorithmId();
		algorithm.algorithm.value = signatureOid;
		// RSA signatures carry NULL parameters, DSA and ECDSA none.
		algorithm.parameters.setPresent(keyAlgorithm.equals("RSA"));

		long start = System.currentTimeMillis() + startDays * 86400000L;
		BufferWriter validity = new BufferWriter();
		validity.write(encodeTime(new Date(start)));
		validity.write(encodeTime(new Date(start + days * 86400000L)));
		validity.wrap(0x30);

		BufferWriter tbs = new BufferWriter();
		tbs.write(Element.tlv(0x02, BigInteger.valueOf(serial).toByteArray()));
		algorithm.encode(tbs);
		tbs.write(issuer == null ? new X500Principal(subject).getEncoded() : issuer.certificate.tbs.subject.name.getEncoded());
		tbs.write(validity.toByteArray());
		tbs.write(new X500Principal(subject).getEncoded());
		tbs.write(builder.publicKey.getEncoded());
		tbs.wrap(0x30);
		try {
			Signature signature = Signature.getInstance(signatureName);
			signature.initSign(signer);
			signature.update(tbs.toByteArray());
			byte[] value = signature.sign();
			byte[] bits = new byte[value.length + 1];
			System.arraycopy(value, 0, bits, 1, value.length);

			BufferWriter cert = new BufferWriter();
			cert.write(tbs.toByteArray());
			algorithm.encode(cert);
			cert.write(Element.tlv(0x03, bits));
			cert.wrap(0x30);
			X509Holder holder = new X509Holder();
			holder.setData(cert.toByteArray());
			return holder.certificate;
		} catch (GeneralSecurityException | StoreException e) {
			throw new CertParseException(e.getMessage());
		}
	}

	/**
	 * UTCTime through 2049, GeneralizedTime after (RFC 5280).
	 */
	private static byte[] encodeTime(Date time) {
		Calendar utc = timeOf(time, TimeZone.getTimeZone("UTC"));
		boolean utcTime = utc.get(Calendar.YEAR) < 2050;
		SimpleDateFormat format = new SimpleDateFormat(utcTime ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'", Locale.US);
		format.setTimeZone(utc.getTimeZone());
		return Element.tlv(utcTime ? 0x17 : 0x18, CodecUtil.toBytes(format.format(time)));
	}

	/**
	 * Whether the issuer's key verifies the certificate's signature. A certificate that does not
	 * parse raises CertParseException.
	 */
	static boolean isIssuedBy(X509Holder.Certificate certificate, CertWrapper issuer) throws CertParseException {
		try {
			toCertificate(certificate.encoded).verify(toCertificate(issuer.getEncodedBytes()).getPublicKey());
			return true;
		} catch (SignatureException | InvalidKeyException e) {
			return false;
		} catch (GeneralSecurityException | StoreException e) {
			throw new CertParseException(e.getMessage());
		}
	}

	/**
	 * Parses a DER or PEM certificate.
	 */
	static X509Certificate toCertificate(byte[] data) {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
		} catch (GeneralSecurityException e) {
			throw new StoreException(e);
		}
	}
}
