/*
 * Tests CertificateStore and Pkcs7CertificateLoader on real certificates: a setup step runs the
 * JDK's keytool to make a self-signed RSA root and an RSA leaf the root signs, shared by all tests
 * through static fields. Helpers wrap DER in PEM, strip PEM back to DER, load a store from text
 * and check StoreException codes. The tests cover selecting a certificate by subject, serial and
 * thumbprint, a key staying with its certificate, a lone key getting a made certificate, refused
 * input and the order of PKCS7 chains.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** Certificate stores over certificates keytool makes: a root and a leaf it signed. */
class CertificateStoreTest {
	static final String ROOT = "CN=Root, O=Acme", LEAF = "CN=Leaf, O=Acme";
	static X509Certificate root, leaf;
	static PrivateKey leafKey;

	@BeforeAll
	static void makeCertificates(@TempDir Path dir) throws Exception {
		String ks = dir.resolve("ks.p12").toString();
		// The leaf goes through a signing request and gencert so the root signs it; both key pairs
		// live in one PKCS12 store.
		keytool("-genkeypair", "-alias", "root", "-dname", ROOT, "-keystore", ks);
		keytool("-genkeypair", "-alias", "leaf", "-dname", LEAF, "-keystore", ks);
		keytool("-certreq", "-alias", "leaf", "-file", dir.resolve("leaf.csr").toString(), "-keystore", ks);
		keytool("-gencert", "-alias", "root", "-infile", dir.resolve("leaf.csr").toString(),
				"-outfile", dir.resolve("leaf.cer").toString(), "-keystore", ks);
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks), "secret".toCharArray());
		root = (X509Certificate) store.getCertificate("root");
		leafKey = (PrivateKey) store.getKey("leaf", "secret".toCharArray());
		// The leaf is read from leaf.cer, the root-signed copy; the keystore's own leaf entry
		// stays self-signed, so only this copy chains to the root.
		leaf = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(Files.newInputStream(dir.resolve("leaf.cer")));
	}

	static void keytool(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
		command.addAll(List.of(args));
		// Options shared by every call go after the command's own arguments: store password,
		// PKCS12 type, RSA keys and 30 days of validity.
		command.addAll(List.of("-storepass", "secret", "-storetype", "PKCS12", "-keyalg", "RSA", "-validity", "30"));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe, and the
		// output becomes the failure message when the exit code is not 0.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
	}

	static String pem(byte[] der, String label) {
		return "-----BEGIN " + label + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + label + "-----\n";
	}

	static byte[] der(String pem) {
		// The regex removes BEGIN and END lines, labels with spaces included, and the MIME decoder
		// skips the line breaks left behind.
		return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
	}

	static CertificateStore load(int type, String data, String password) {
		CertificateStore store = new CertificateStore();
		// Null data passes through as null so tests can load a store with no data at all.
		store.load(type, data == null ? null : data.getBytes(StandardCharsets.US_ASCII), password);
		return store;
	}

	static void assertCode(int code, Executable call) {
		assertEquals(code, assertThrows(StoreException.class, call).getErrorCode());
	}

	@Test
	void findsCertificatesAndKeysOfPem() throws Exception {
		CertificateStore store = load(2, pem(root.getEncoded(), "CERTIFICATE") + pem(leaf.getEncoded(), "CERTIFICATE")
				+ pem(leafKey.getEncoded(), "PRIVATE KEY"), "");
		// Loading selects nothing; a find call makes its match the current certificate.
		assertNull(store.getCertificate());
		CertDetails info = store.findCertificateInfo(LEAF, null);
		assertEquals(leaf, store.getCertificate());
		assertEquals("RSA", info.keyAlgorithm);
		// subjectNameHash is lower-case hex of the SHA-1 of the DER subject name, not of the whole
		// certificate.
		assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(leaf.getSubjectX500Principal().getEncoded())),
				info.subjectNameHash);
		// With the leaf and its key selected the key type reads 1.
		assertEquals(1, store.getKeyType());
		assertArrayEquals(leafKey.getEncoded(), store.getPrivateKey("").getEncoded());
		assertArrayEquals(leafKey.getEncoded(), der(store.getPrivateKeyPem("")));
		CertWrapper[] chain = store.getCertificateChain(LEAF);
		// The chain runs from the leaf to its issuer, so index 1 is the root.
		assertEquals(root, CertUtil.toCertificate(chain[1].getEncodedBytes()));

		// The key went with the leaf, whatever the order: selecting the root leaves no key.
		String serial = HexFormat.of().formatHex(root.getSerialNumber().toByteArray());
		// The serial is hex of BigInteger.toByteArray, two's complement form; selecting the root
		// by subject and serial yields its DER bytes.
		assertArrayEquals(root.getEncoded(), store.findCertificateInfo(ROOT, serial, "", null, null).toBytes());
		assertFalse(store.hasPrivateKey(""));
		assertArrayEquals(root.getPublicKey().getEncoded(), der(store.getPublicKeyPem(ROOT, null)));
		// The bare value Root, without the CN= prefix, also finds the root.
		assertEquals(root.getPublicKey(), store.getPublicKey("Root", null));

		// Thumbprints are accepted as SHA-256 in upper case and MD5 in lower case, each over the
		// whole DER certificate; selecting the leaf again brings its key back.
		String sha256 = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(leaf.getEncoded()));
		store.findCertificateInfo(sha256);
		assertEquals(leaf, store.getCertificate());
		assertTrue(store.hasPrivateKey(""));
		store.findCertificateInfo(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(root.getEncoded())));
		assertEquals(root, store.getCertificate());
		// A hex string matching no thumbprint and an unknown subject both raise code 272.
		assertCode(272, () -> store.findCertificateInfo("abcdef"));
		assertCode(272, () -> store.findCertificateInfo("CN=Nobody", null));
	}

	@Test
	void loadsDerPemTextEmptyDataAndALoneKey() throws Exception {
		List<String> subjects = new ArrayList<>();
		CertificateStore der = new CertificateStore();
		// Raw DER with type 2 loads as one certificate, and listCertificates hands each
		// certificate's subject to the callback.
		der.load(2, root.getEncoded(), "");
		der.listCertificates((pem, subject, issuer, serial, hasKey) -> subjects.add(subject));
		assertEquals(List.of(ROOT), subjects);
		// The key type reads -1 for certificates without a key, in DER or PEM, and 0 for empty or
		// null data, for types 2 and 6 alike.
		assertEquals(-1, der.getKeyType());
		assertEquals(-1, load(6, pem(leaf.getEncoded(), "CERTIFICATE"), "").getKeyType());
		assertEquals(0, load(2, "", "").getKeyType());
		assertEquals(0, load(6, null, "").getKeyType());

		// A PKCS#8 key with no certificate: the store derives the public key and makes a
		// certificate for it.
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		CertificateStore lone = load(2, pem(pair.getPrivate().getEncoded(), "PRIVATE KEY"), "");
		assertEquals(pair.getPublic(), lone.getPublicKey("", null));
		X509Certificate made = (X509Certificate) lone.getJavaCertificateChain("")[0];
		// verify throws unless the made certificate is signed by the pair's own key, so it is
		// self-signed.
		made.verify(pair.getPublic());
		assertTrue(made.getSubjectX500Principal().getName().startsWith("CN=pem_key_"));
		// For a lone key, the match for * gives the public key bytes rather than a certificate.
		assertArrayEquals(pair.getPublic().getEncoded(), lone.findCertificateInfo("*", null).toBytes());
	}

	@Test
	void aLoneEcOrEd25519KeyGetsASelfSignedCertificate() throws Exception {
		for (String algorithm : new String[] { "EC", "Ed25519" }) {
			// Each key pair comes from the provider defaults for its algorithm, showing the made
			// certificate signs and verifies beyond RSA.
			KeyPair pair = KeyPairGenerator.getInstance(algorithm).generateKeyPair();
			CertificateStore lone = load(2, pem(pair.getPrivate().getEncoded(), "PRIVATE KEY"), "");
			assertEquals(pair.getPublic(), lone.getPublicKey("", null));
			((X509Certificate) lone.getJavaCertificateChain("")[0]).verify(pair.getPublic());
		}
	}

	@Test
	void refusesBadDataWrongPasswordAndPkcs11() throws Exception {
		String scheme = "PBEWithSHA1AndDESede";
		Cipher cipher = Cipher.getInstance(scheme);
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(scheme).generateSecret(new PBEKeySpec("right".toCharArray())),
				new PBEParameterSpec(new byte[8], 1000));
		// EncryptedPrivateKeyInfo built from the cipher's parameters gives the ENCRYPTED PRIVATE
		// KEY form, which the right password opens back to leafKey.
		String key = pem(new EncryptedPrivateKeyInfo(cipher.getParameters(), cipher.doFinal(leafKey.getEncoded())).getEncoded(),
				"ENCRYPTED PRIVATE KEY");
		assertArrayEquals(leafKey.getEncoded(), load(2, key, "right").getPrivateKey("").getEncoded());
		// Codes: 280 for a wrong password, 271 for text that is no certificate or a PEM body that
		// is not base64, and 702 for type 20 even with a good key and password.
		assertCode(280, () -> load(2, key, "wrong"));
		assertCode(271, () -> load(2, "not a certificate", ""));
		assertCode(271, () -> load(2, "-----BEGIN CERTIFICATE-----\n!!\n-----END CERTIFICATE-----\n", ""));
		assertCode(702, () -> load(20, key, "right"));
	}

	@Test
	void pkcs7LoaderOrdersChainAndFindsBySubject() throws Exception {
		// A cert path encoded as PKCS7 holds the leaf then the root; the loader reads it
		// PEM-wrapped with CRLF line ends and as raw DER.
		byte[] blob = CertificateFactory.getInstance("X.509").generateCertPath(List.of(leaf, root)).getEncoded("PKCS7");
		Pkcs7CertificateLoader pem = new Pkcs7CertificateLoader();
		pem.load(2, ("-----BEGIN PKCS7-----\r\n" + Base64.getMimeEncoder().encodeToString(blob) + "\r\n-----END PKCS7-----\r\n")
				.getBytes(StandardCharsets.US_ASCII), "");
		assertArrayEquals(leaf.getEncoded(), pem.findCertificateInfo(LEAF, null).getEncoded());
		// Ordered root first, so "*" (the last) is the leaf.
		assertArrayEquals(leaf.getEncoded(), pem.findCertificateInfo("*", null).getEncoded());

		Pkcs7CertificateLoader der = new Pkcs7CertificateLoader();
		der.load(2, blob, "");
		// Lower-case root finds CN=Root, and the find also makes it the current certificate.
		assertArrayEquals(root.getEncoded(), der.findCertificateInfo("root", null).getEncoded());
		assertEquals(root, der.getCertificate());
		// A lone DER certificate is no PKCS7 structure, so the loader refuses it with 271.
		assertCode(271, () -> new Pkcs7CertificateLoader().load(2, root.getEncoded(), ""));
	}

	@Test
	void pkcs7StoreListsFindsByThumbprintAndGivesKeysAndChain() throws Exception {
		Pkcs7CertificateLoader store = new Pkcs7CertificateLoader();
		store.load(2, CertificateFactory.getInstance("X.509").generateCertPath(List.of(leaf, root)).getEncoded("PKCS7"), "");
		List<String> subjects = new ArrayList<>();
		store.listCertificates((pem, subject, issuer, serial, hasKey) -> subjects.add(subject));
		// Listing runs root first although the blob holds the leaf first, while the chain for the
		// leaf runs from leaf to root.
		assertEquals(List.of(ROOT, LEAF), subjects);
		store.findCertificateInfo(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(leaf.getEncoded())));
		assertEquals(leaf, store.getCertificate());
		assertArrayEquals(leaf.getPublicKey().getEncoded(), der(store.getPublicKeyPem(LEAF, null)));
		assertEquals(List.of(leaf, root), List.of(store.getJavaCertificateChain(LEAF)));
	}
}
