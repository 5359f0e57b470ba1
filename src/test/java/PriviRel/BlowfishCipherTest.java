/*
 * Tests the key and IV length checks of BlowfishCipher and that its encryptor matches the JDK's
 * Blowfish in CBC mode with PKCS5 padding byte for byte, with its decryptor restoring the input.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class BlowfishCipherTest {
	@Test
	void keysAndIvsOfTheAllowedLengthsOnly() throws Exception {
		BlowfishCipher cipher = new BlowfishCipher();
		// 14 and 56 bytes are accepted while 4, 13 and 57 are refused, marking both edges of the
		// default key range; IVs of seven and sixteen bytes are refused too.
		cipher.setKey(new byte[14]);
		cipher.setKey(new byte[56]);
		for (int bad : new int[] { 4, 13, 57 }) {
			assertThrows(CryptoException.class, () -> cipher.setKey(new byte[bad]));
		}
		assertThrows(CryptoException.class, () -> cipher.setIv(new byte[7]));
		assertThrows(CryptoException.class, () -> cipher.setIv(new byte[16]));

		// allowWeakKeys is static shared state, so the finally restores it or later tests would
		// see weak keys accepted; with it set, four bytes pass but three still fail.
		CipherSettings.allowWeakKeys = true;
		try {
			BlowfishCipher weak = new BlowfishCipher();
			weak.setKey(new byte[4]);
			assertThrows(CryptoException.class, () -> weak.setKey(new byte[3]));
		} finally {
			CipherSettings.allowWeakKeys = false;
		}
	}

	@Test
	void encryptorMatchesJavaxBlowfishAndDecryptorTurnsItBack() throws Exception {
		BlowfishCipher cipher = new BlowfishCipher();
		cipher.generateKey();
		cipher.generateIv();
		byte[] key = cipher.getKey(), iv = cipher.getIv();
		// Twenty-one bytes is not a multiple of the eight-byte Blowfish block, so padding is
		// exercised: the ciphertext grows to 24 bytes.
		byte[] plain = "twenty-one bytes long".getBytes("US-ASCII");

		byte[] encrypted = cipher.createEncryptor(key, iv).transform(plain, 0, plain.length);
		Cipher javax = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
		javax.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(iv));
		// Matching the JDK cipher on the same key and IV pins the mode and padding, and the round
		// trip checks that the decryptor strips the padding.
		assertArrayEquals(javax.doFinal(plain), encrypted);
		assertArrayEquals(plain, cipher.createDecryptor(key, iv).transform(encrypted, 0, encrypted.length));
	}
}
