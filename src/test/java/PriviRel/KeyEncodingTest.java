/*
 * Builds keys and ASN.1 structures with the project's encoders and reads them back. java.security
 * reads the EdDSA key, the project's own decoders read the other-prime and extension lists, and
 * DerReader reads the PSS parameters. The EdDSA test proves the round trip by signing with the
 * decoded key and verifying with the original public key. The list tests also check that an
 * element of the wrong type fails encoding with error code 222.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.EdECPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/** Key and ASN.1 encodings, read back by java.security or by the DER reader. */
class KeyEncodingTest {

	@Test
	void edDsaKeyEncodesAsPkcs8OfTheSameKey() throws Exception {
		KeyPair pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
		// The raw 32-byte Ed25519 private key, taken from the generated pair.
		byte[] privateBytes = ((EdECPrivateKey) pair.getPrivate()).getBytes().get();
		byte[] spki = pair.getPublic().getEncoded();
		// With the public key (version 1) and without it (version 0).
		for (byte[] publicBytes : new byte[][] { Arrays.copyOfRange(spki, spki.length - 32, spki.length), null }) {
			EdDsaPrivateKey key = new EdDsaPrivateKey(privateBytes, publicBytes, "Ed25519", new EdDsaParameterSpec(3));
			EdECPrivateKey back = (EdECPrivateKey) KeyFactory.getInstance("Ed25519")
					.generatePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
			assertArrayEquals(privateBytes, back.getBytes().get());
			Signature signer = Signature.getInstance("Ed25519");
			signer.initSign(back);
			signer.update(new byte[] { 1, 2, 3 });
			Signature verifier = Signature.getInstance("Ed25519");
			verifier.initVerify(pair.getPublic());
			verifier.update(new byte[] { 1, 2, 3 });
			// The signature verifies under the generated public key, so the PKCS#8 bytes hold the
			// very same private key.
			assertTrue(verifier.verify(signer.sign()));
		}
		assertEquals(280, assertThrows(StoreException.class, () -> new EdDsaParameterSpec(7)).getErrorCode());
	}

	static OtherPrimeInfo prime(long r, long d, long t) {
		OtherPrimeInfo info = new OtherPrimeInfo();
		info.prime = BigInteger.valueOf(r);
		info.exponent = BigInteger.valueOf(d);
		info.coefficient = BigInteger.valueOf(t);
		return info;
	}

	@Test
	void otherPrimeInfosReadBackAndRefuseOtherElements() {
		OtherPrimeInfosSequence sequence = new OtherPrimeInfosSequence();
		sequence.elements.add(prime(0xC1, 0x81, 3));
		sequence.elements.add(prime(1L << 40, 5, 7));
		BufferWriter writer = new BufferWriter();
		sequence.encode(writer);
		// A long ending in 0x81 as a positive INTEGER needs its 00 byte.
		assertEquals("301d" + "300b" + "020200c1" + "02020081" + "020103", HexFormat.of().formatHex(writer.toByteArray(), 0, 15));

		OtherPrimeInfosSequence back = new OtherPrimeInfosSequence();
		back.setData(writer.toByteArray());
		assertEquals(2, back.count());
		OtherPrimeInfo second = (OtherPrimeInfo) back.item(1);
		assertEquals(Arrays.asList(BigInteger.ONE.shiftLeft(40), BigInteger.valueOf(5), BigInteger.valueOf(7)),
				Arrays.asList(second.prime, second.exponent, second.coefficient));

		sequence.elements.add(new ExtensionElement());
		BufferWriter untouched = new BufferWriter();
		// Error code 222, and the writer stays empty, so nothing of the valid elements was written
		// before the failure.
		assertEquals(222, assertThrows(CodecException.class, () -> sequence.encode(untouched)).getErrorCode());
		assertEquals(0, untouched.toByteArray().length);
	}

	@Test
	void extensionListReadsBack() {
		ExtensionList2 list = new ExtensionList2();
		ExtensionElement constraints = new ExtensionElement();
		constraints.extnId = "2.5.29.19";
		constraints.critical = true;
		constraints.extnValue = new byte[] { 0x30, 0x03, 0x01, 0x01, (byte) 0xFF };
		ExtensionElement large = new ExtensionElement();
		large.extnId = "1.3.6.1.4.1.311.21.7";
		large.extnValue = new byte[300];
		list.elements.add(constraints);
		list.elements.add(large);
		BufferWriter writer = new BufferWriter();
		list.encode(writer);
		byte[] der = writer.toByteArray();
		// Long-form length 0x0150 = 336. Basic constraints takes 17 bytes. The second element
		// takes 319: a 9-byte OID, a 300-byte OCTET STRING with a 4-byte header, and no BOOLEAN,
		// because false is left out.
		assertEquals("30820150", HexFormat.of().formatHex(der, 0, 4));

		ExtensionList2 back = new ExtensionList2();
		back.setData(der);
		ExtensionElement first = (ExtensionElement) back.item(0), second = (ExtensionElement) back.item(1);
		assertEquals("2.5.29.19", first.extnId);
		assertTrue(first.critical);
		assertArrayEquals(constraints.extnValue, first.extnValue);
		assertEquals("1.3.6.1.4.1.311.21.7", second.extnId);
		// A critical field that was not written reads back as false.
		assertFalse(second.critical);
		assertArrayEquals(large.extnValue, second.extnValue);

		list.elements.add(new OtherPrimeInfo());
		assertEquals(222, assertThrows(CodecException.class, () -> list.encode(new BufferWriter())).getErrorCode());
	}

	@Test
	void pssParametersWriteMgf1WithSha1() {
		BufferWriter writer = new BufferWriter();
		new PssParametersBuilder().encode(writer);
		// SEQUENCE { id-mgf1, SEQUENCE { id-sha1 } }: the hash id carries no parameters.
		assertEquals("3014" + "06092a864886f70d010108" + "3007" + "06052b0e03021a", HexFormat.of().formatHex(writer.toByteArray()));
		DerReader reader = new DerReader();
		reader.parse(writer.toByteArray());
		// In the parsed tree the root's children are the MGF1 OID and the inner SEQUENCE, whose
		// first child is the SHA-1 OID. OIDs come back as dotted strings.
		assertEquals("1.2.840.113549.1.1.8", reader.root.children.get(0).value);
		assertEquals("1.3.14.3.2.26", reader.root.children.get(1).children.get(0).value);
	}
}
