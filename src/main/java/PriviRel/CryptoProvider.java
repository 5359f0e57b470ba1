package PriviRel;

/**
 * Direct access to ciphers and message authentication codes, with the state (the MAC key) they
 * work from.
 */
public interface CryptoProvider {
	void setState(CryptoState state) throws CryptoException;

	CryptoState getState();

	void reset();

	byte[] decrypt(byte[] input, boolean bIsEncryptMode, byte[] keyData, String cipherAlgorithm,
			String keyAlgorithm) throws CryptoException;

	byte[] encrypt(byte[] input, boolean bIsEncryptMode, byte[] keyData, String cipherAlgorithm,
			String keyAlgorithm) throws CryptoException;

	byte[] computeMac(byte[] input, String keyAlgorithm, boolean bIsFixedSize, String algorithm, int keyBitLength)
			throws CryptoException;

	boolean verifyMac(byte[] expectedMac, byte[] input, String keyAlgorithm, boolean bIsFixedSize,
			String algorithm, int keyBitLength, boolean bConstantTimeVerify) throws CryptoException;
}
