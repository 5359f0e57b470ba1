package PriviRel;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One keyed encryptor or decryptor of a block cipher, run by javax.crypto. Mode 1 is CBC and
 * padding 1 is PKCS #7 (PKCS5Padding).
 */
public abstract class CipherInstance {
	private static final int MODE_CBC = 1;
	private static final int PADDING_PKCS7 = 1;

	private final Cipher cipher;

	protected CipherInstance(String algorithm, int opmode, byte[] key, byte[] iv, int mode, int padding,
			int blockSize) throws CryptoException {
		if (mode != MODE_CBC || padding != PADDING_PKCS7) {
			throw new CryptoException("Unsupported cipher mode " + mode + " or padding " + padding + ".");
		}
		try {
			cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
			cipher.init(opmode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv, 0, blockSize / 8));
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.getMessage(), e);
		}
	}

	/**
	 * Encrypts or decrypts length bytes of input from offset as one whole message.
	 */
	public byte[] transform(byte[] input, int offset, int length) throws CryptoException {
		try {
			return cipher.doFinal(input, offset, length);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.getMessage(), e);
		}
	}
}
