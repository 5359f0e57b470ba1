package PriviRel;

import javax.crypto.Cipher;

/**
 * A Blowfish decryptor for one key and IV.
 */
public class BlowfishDecryptor extends CipherInstance {
	public BlowfishDecryptor(byte[] key, byte[] iv, int mode, int padding, int blockSize) throws CryptoException {
		super("Blowfish", Cipher.DECRYPT_MODE, key, iv, mode, padding, blockSize);
	}
}
