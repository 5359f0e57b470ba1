package PriviRel;

/*************************************************************************
 * The wrapper class for the Java crypto methods.
 *******************************************************************************************/

public class CryptoWrapper implements CryptoProvider {

	/** The engine responsible for processing the Java encryption */
	CryptoEngine m_engine = new CryptoEngine();

	/** The state of Java crypto */
	CryptoState m_state = new CryptoState();

	/**
	 * Sets the state of the crypto algorithm.
	 * 
	 * @param state
	 *            The state of the crypto framework.
	 * @exception CryptoException
	 *                If the engine fails to accept the state.
	 */
	@Override
	public void setState(CryptoState state) throws CryptoException {
		// A fresh engine is built for each state, so nothing from the previous engine carries
		// over. m_state is replaced only after the engine has accepted the state.
		m_engine = new CryptoEngine();
		m_engine.setState(state);
		m_state = state;
	}

	/**
	 * Gets the current state of the crypto algorithm.
	 * 
	 * @return The state of the crypto framework.
	 */
	@Override
	public CryptoState getState() {
		return m_state;
	}

	/**
	 * Resets the crypto algorithm providers.
	 */
	@Override
	public void reset() {
		// Only the engine is reset; the state returned by getState is kept.
		m_engine.reset();
	}

	/**
	 * This method gives a direct access to the cryptographic cipher
	 * 
	 * @param input
	 *            The byte[] to be encrypted or decrypted
	 * @param bIsEncryptMode
	 *            Whether the cipher is in encrypt or decrypt mode
	 * @param keyData
	 *            The key data
	 * @param cipherAlgorithm
	 *            The underlying cipher algorithm, ex. AES/CBC/PKCS7
	 * @param keyAlgorithm
	 *            The algorithm of the key, ex. AES
	 * @return The byte[] of encrypted or decrypted data
	 * @throws CryptoException
	 */
	@Override
	public byte[] decrypt(byte[] input, boolean bIsEncryptMode, byte[] keyData, String cipherAlgorithm,
			String keyAlgorithm) throws CryptoException {
		// All arguments, including the mode flag, pass to the engine's decrypt unchanged.
		// bIsEncryptMode is not checked here.
		return m_engine.decrypt(input, bIsEncryptMode, keyData, cipherAlgorithm, keyAlgorithm);
	}

	/**
	 * This method gives a direct access to the cryptographic cipher
	 * 
	 * @param input
	 *            The byte[] to be encrypted or decrypted
	 * @param bIsEncryptMode
	 *            Whether the cipher is in encrypt or decrypt mode
	 * @param keyData
	 *            The key data
	 * @param cipherAlgorithm
	 *            The underlying cipher algorithm, ex. AES/CBC/PKCS7
	 * @param keyAlgorithm
	 *            The algorithm of the key, ex. AES
	 * @return The byte[] of encrypted or decrypted data
	 * @throws CryptoException
	 */
	@Override
	public byte[] encrypt(byte[] input, boolean bIsEncryptMode, byte[] keyData, String cipherAlgorithm,
			String keyAlgorithm) throws CryptoException {
		// As with decrypt, every argument goes to the engine's encrypt as given, including the
		// mode flag.
		return m_engine.encrypt(input, bIsEncryptMode, keyData, cipherAlgorithm, keyAlgorithm);
	}

	/**
	 * This method gives a direct access to the cryptographic message
	 * authentication code
	 * 
	 * @param input
	 *            The byte[] to authenticate
	 * @param keyAlgorithm
	 *            The algorithm of the key, ex. AES
	 * @param bIsFixedSize
	 *            Whether the data is fixed size or not
	 * @param algorithm
	 *            Optional algorithm name for customizing the algorithm.
	 * @param keyBitLength
	 *            Optional key length for customizing the algorithm.
	 * @return The computed MAC
	 * @throws CryptoException
	 */
	@Override
	public byte[] computeMac(byte[] input, String keyAlgorithm, boolean bIsFixedSize, String algorithm, int keyBitLength)
			throws CryptoException {
		// Defaults for the optional algorithm and key length are left to the engine; this wrapper
		// adds no checks.
		return m_engine.computeMac(input, keyAlgorithm, bIsFixedSize, algorithm, keyBitLength);
	}

	/**
	 * This method validates a calculated MAC with an expected MAC.
	 * 
	 * @param expectedMac
	 *            The expected MAC
	 * @param input
	 *            The byte[] to authenticate
	 * @param keyAlgorithm
	 *            The algorithm of the key, ex. AES
	 * @param bIsFixedSize
	 *            Whether the data is fixed size or not
	 * @param algorithm
	 *            Optional algorithm name for customizing the algorithm.
	 * @param keyBitLength
	 *            Optional key length for customizing the algorithm.
	 * @param bConstantTimeVerify
	 *            create a constant time verify (for more secure MAC data)
	 * @return true if the calculated MAC equals the expected MAC, otherwise
	 *         false
	 * @throws CryptoException
	 */
	@Override
	public boolean verifyMac(byte[] expectedMac, byte[] input, String keyAlgorithm, boolean bIsFixedSize,
			String algorithm, int keyBitLength, boolean bConstantTimeVerify) throws CryptoException {
		// The engine takes input and key algorithm before the expected MAC, unlike this method's
		// order. Keep the reordering in step with either signature. Whether the comparison runs in
		// constant time is decided in the engine from bConstantTimeVerify.
		return m_engine.verifyMac(input, keyAlgorithm, expectedMac, bIsFixedSize, algorithm, keyBitLength,
				bConstantTimeVerify);
	}

}
