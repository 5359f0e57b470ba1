/*
 * Checks CryptoWrapper against ciphers and MACs built directly with javax.crypto. For ciphers, the
 * caller supplies the transformation and key algorithm, and the boolean argument picks the
 * direction. For MACs, the key comes from the CryptoState given to setState, and the boolean
 * argument selects between a MAC over the data alone and one over a length prefix plus the data.
 * The last test expects computeMac to fail until setState is called, expects the key to survive
 * reset, and expects setState to refuse a state built without a key.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CryptoWrapperTest {
	private static final byte[] KEY = "0123456789abcdef".getBytes();
	private static final byte[] DATA = "a message to protect".getBytes();

	/**
	 * Each part goes into the same HmacSHA256 in order, so hmac(key, a, b) is the MAC of a
	 * followed by b. The variable-length case below relies on this.
	 */
	private static byte[] hmac(byte[] key, byte[]... parts) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		for (byte[] part : parts) {
			mac.update(part);
		}
		return mac.doFinal();
	}

	@Test
	void ciphersWithTheCallersAlgorithms() throws Exception {
		CryptoWrapper crypto = new CryptoWrapper();
		byte[] cbc = crypto.encrypt(DATA, true, KEY, "AES/CBC/PKCS5Padding", "AES");
		Cipher javax = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV is read from the first 16 bytes of the wrapper's output, so the comparison on the
		// next line holds only if CBC output is the IV followed by the ciphertext.
		javax.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(cbc, 0, 16));
		assertArrayEquals(javax.doFinal(DATA), Arrays.copyOfRange(cbc, 16, cbc.length));
		assertArrayEquals(DATA, crypto.decrypt(cbc, false, KEY, "AES/CBC/PKCS5Padding", "AES"));
		// The flag, not the method, gives the direction.
		assertArrayEquals(DATA, crypto.encrypt(cbc, false, KEY, "AES/CBC/PKCS5Padding", "AES"));

		byte[] ecb = crypto.encrypt(DATA, true, KEY, "AES/ECB/PKCS5Padding", "AES");
		javax = Cipher.getInstance("AES/ECB/PKCS5Padding");
		javax.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		// ECB takes no IV, so the whole output must equal the plain ciphertext with nothing in
		// front of it.
		assertArrayEquals(javax.doFinal(DATA), ecb);
		assertArrayEquals(DATA, crypto.decrypt(ecb, false, KEY, "AES/ECB/PKCS5Padding", "AES"));
		// Decrypting with a key other than the one used must surface as a CryptoException, not as
		// the provider's own exception type.
		assertThrows(CryptoException.class, () -> crypto.decrypt(ecb, false, new byte[16], "AES/ECB/PKCS5Padding", "AES"));
	}

	@Test
	void macsFromTheStateKey() throws Exception {
		CryptoWrapper crypto = new CryptoWrapper();
		crypto.setState(new CryptoState(KEY));
		byte[] fixed = crypto.computeMac(DATA, "HmacSHA256", true, null, 0);
		byte[] variable = crypto.computeMac(DATA, "HmacSHA256", false, null, 0);
		assertArrayEquals(hmac(KEY, DATA), fixed);
		// With the flag false, the MAC also covers an 8-byte big-endian length before the data.
		// DATA is 20 bytes, so the prefix is 00 00 00 00 00 00 00 14.
		assertArrayEquals(hmac(KEY, ByteBuffer.allocate(8).putLong(DATA.length).array(), DATA), variable);
		// With "AES" first, the MAC comes from the named HmacSHA256 and a key length of 64. The
		// expected value uses the first 8 bytes of the key, so 64 counts bits.
		assertArrayEquals(hmac(Arrays.copyOf(KEY, 8), DATA), crypto.computeMac(DATA, "AES", true, "HmacSHA256", 64));

		assertTrue(crypto.verifyMac(fixed, DATA, "HmacSHA256", true, null, 0, true));
		assertTrue(crypto.verifyMac(variable, DATA, "HmacSHA256", false, null, 0, false));
		// A tag made in one form does not verify in the other, so compute and verify must use the
		// same flag.
		assertFalse(crypto.verifyMac(variable, DATA, "HmacSHA256", true, null, 0, true));
		assertFalse(crypto.verifyMac(fixed, DATA, "HmacSHA256", false, null, 0, false));
	}

	@Test
	void stateFromSetStateKeptThroughReset() throws Exception {
		CryptoWrapper crypto = new CryptoWrapper();
		// No state has been set, so there is no key and computeMac throws.
		assertThrows(CryptoException.class, () -> crypto.computeMac(DATA, "HmacSHA256", true, null, 0));
		CryptoState state = new CryptoState(KEY);
		crypto.setState(state);
		byte[] before = crypto.computeMac(DATA, "HmacSHA256", true, null, 0);
		crypto.reset();
		assertArrayEquals(before, crypto.computeMac(DATA, "HmacSHA256", true, null, 0));

		// A CryptoState constructed without a key is refused when it is set.
		assertThrows(CryptoException.class, () -> crypto.setState(new CryptoState()));
	}
}
