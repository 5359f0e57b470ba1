/*
 * Configures BlockCipher for Blowfish with one key-length entry, a fixed 64-bit block and IV, and
 * a 128-bit default key. The factory methods pass key, IV, mode, padding and block size to the
 * matching encryptor or decryptor.
 */
package PriviRel;

public class BlowfishCipher extends BlockCipher {
	public BlowfishCipher() {
		// The first value is 112, or 32 when CipherSettings.allowWeakKeys is true; the flag is
		// read once, at construction.
		this.keyLengths = new BlockKeyLength[] {
				new BlockKeyLength(CipherSettings.allowWeakKeys ? 32 : 112, 448, 1) };
		this.blockLengths = new BlockKeyLength[] { new BlockKeyLength(64, 64, 0) };
		this.ivSize = 64;
		this.blockSize = 64;
		this.keySize = 128;
		this.mode = 1;
		this.padding = 1;
	}

	@Override
	public CipherInstance createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new BlowfishEncryptor(key, iv, this.mode, this.padding, this.blockSize);
	}

	@Override
	public CipherInstance createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new BlowfishDecryptor(key, iv, this.mode, this.padding, this.blockSize);
	}

	@Override
	public void generateKey() throws CryptoException {
		// 128 / 8 gives 16 random bytes; generateIv draws 64 / 8 = 8.
		setKey(SecureRandomSource.nextBytes(this.keySize / 8));
	}

	@Override
	public void generateIv() throws CryptoException {
		setIv(SecureRandomSource.nextBytes(this.ivSize / 8));
	}

	@Override
	public void setKey(byte[] key) throws CryptoException {
		super.setKey(key);
	}
}
