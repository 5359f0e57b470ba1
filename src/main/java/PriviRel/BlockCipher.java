package PriviRel;

/**
 * Base of the symmetric block ciphers: holds the legal key and block lengths, the sizes in bits,
 * the mode and padding, and the current key and IV; subclasses create the encryptors and
 * decryptors.
 */
public abstract class BlockCipher {
	/** Legal key lengths in bits. */
	protected BlockKeyLength[] keyLengths;
	/** Legal block lengths in bits. */
	protected BlockKeyLength[] blockLengths;
	/** IV, block and generated key sizes in bits. */
	protected int ivSize;
	protected int blockSize;
	protected int keySize;
	/** Cipher mode and padding, as CipherInstance reads them. */
	protected int mode;
	protected int padding;

	private byte[] key;
	private byte[] iv;

	public abstract CipherInstance createEncryptor(byte[] key, byte[] iv) throws CryptoException;

	public abstract CipherInstance createDecryptor(byte[] key, byte[] iv) throws CryptoException;

	public abstract void generateKey() throws CryptoException;

	public abstract void generateIv() throws CryptoException;

	/**
	 * Sets the key, which must have one of the legal key lengths.
	 */
	public void setKey(byte[] key) throws CryptoException {
		for (BlockKeyLength length : keyLengths) {
			if (length.allows(key.length * 8)) {
				this.key = key.clone();
				return;
			}
		}
		throw new CryptoException("Invalid key length: " + key.length * 8 + " bits.");
	}

	public byte[] getKey() {
		return key;
	}

	/**
	 * Sets the IV, which must be ivSize bits long.
	 */
	public void setIv(byte[] iv) throws CryptoException {
		if (iv.length * 8 != ivSize) {
			throw new CryptoException("Invalid IV length: " + iv.length * 8 + " bits.");
		}
		this.iv = iv.clone();
	}

	public byte[] getIv() {
		return iv;
	}
}
