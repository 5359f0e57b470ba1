package PriviRel;

import javax.crypto.Cipher;

/**
 * A Blowfish encryptor for one key and IV.
 */
public class BlowfishEncryptor extends CipherInstance {
	public BlowfishEncryptor(byte[] key, byte[] iv, int mode, int padding, int blockSize) throws CryptoException {
		super("Blowfish", Cipher.ENCRYPT_MODE, key, iv, mode, padding, blockSize);
	}
}
