package PriviRel;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs the ciphers and message authentication codes of javax.crypto for a CryptoProvider. Cipher
 * and Mac instances are kept per algorithm until reset; the state is kept through reset.
 */
public class CryptoEngine {
	private CryptoState m_state = new CryptoState();
	private final Map<String, Cipher> m_ciphers = new HashMap<String, Cipher>();
	private final Map<String, Mac> m_macs = new HashMap<String, Mac>();

	/**
	 * Takes the state to work from; it must hold a MAC key.
	 */
	public void setState(CryptoState state) throws CryptoException {
		if (state == null || state.getMacKey() == null) {
			throw new CryptoException("The crypto state holds no MAC key.");
		}
		m_state = state;
	}

	/**
	 * Drops the cached Cipher and Mac instances.
	 */
	public void reset() {
		m_ciphers.clear();
		m_macs.clear();
	}

	public byte[] encrypt(byte[] input, boolean bIsEncryptMode, byte[] keyData, String cipherAlgorithm,
			String keyAlgorithm) throws CryptoException {
		return transform(input, bIsEncryptMode, keyData, cipherAlgorithm, keyAlgorithm);
	}

	public byte[] decrypt(byte[] input, boolean bIsEncryptMode, byte[] keyData, String cipherAlgorithm,
			String keyAlgorithm) throws CryptoException {
		return transform(input, bIsEncryptMode, keyData, cipherAlgorithm, keyAlgorithm);
	}

	/**
	 * Runs the cipher in the mode the flag gives. A mode other than ECB takes an IV: encrypting
	 * draws a random one and writes it before the output; decrypting reads it from the front of
	 * the input.
	 */
	private byte[] transform(byte[] input, boolean bIsEncryptMode, byte[] keyData, String cipherAlgorithm,
			String keyAlgorithm) throws CryptoException {
		try {
			Cipher cipher = m_ciphers.get(cipherAlgorithm);
			if (cipher == null) {
				cipher = Cipher.getInstance(cipherAlgorithm);
				m_ciphers.put(cipherAlgorithm, cipher);
			}
			SecretKeySpec key = new SecretKeySpec(keyData, keyAlgorithm);
			String[] parts = cipherAlgorithm.split("/");
			boolean usesIv = parts.length > 1 && !parts[1].equalsIgnoreCase("ECB");
			if (!usesIv) {
				cipher.init(bIsEncryptMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
				return cipher.doFinal(input);
			}
			int ivLength = cipher.getBlockSize();
			if (bIsEncryptMode) {
				byte[] iv = SecureRandomSource.nextBytes(ivLength);
				cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
				byte[] output = new byte[ivLength + cipher.getOutputSize(input.length)];
				System.arraycopy(iv, 0, output, 0, ivLength);
				int length = ivLength + cipher.doFinal(input, 0, input.length, output, ivLength);
				return Arrays.copyOf(output, length);
			}
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(input, 0, ivLength));
			return cipher.doFinal(input, ivLength, input.length - ivLength);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.getMessage(), e);
		}
	}

	/**
	 * Computes the MAC of input under the state's key. The MAC algorithm is algorithm, or
	 * keyAlgorithm when none is given; a keyBitLength above 0 cuts or zero-fills the key to that
	 * length. Data that is not of a fixed size has its length, as 8 bytes big-endian, authenticated
	 * before it, so that no message is a prefix of another's MAC input.
	 */
	public byte[] computeMac(byte[] input, String keyAlgorithm, boolean bIsFixedSize, String algorithm,
			int keyBitLength) throws CryptoException {
		byte[] keyData = m_state.getMacKey();
		if (keyData == null) {
			throw new CryptoException("The crypto state holds no MAC key.");
		}
		if (keyBitLength > 0) {
			keyData = Arrays.copyOf(keyData, keyBitLength / 8);
		}
		String macAlgorithm = algorithm == null || algorithm.isEmpty() ? keyAlgorithm : algorithm;
		try {
			Mac mac = m_macs.get(macAlgorithm);
			if (mac == null) {
				mac = Mac.getInstance(macAlgorithm);
				m_macs.put(macAlgorithm, mac);
			}
			mac.init(new SecretKeySpec(keyData, keyAlgorithm));
			if (!bIsFixedSize) {
				mac.update(ByteBuffer.allocate(8).putLong(input.length).array());
			}
			return mac.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.getMessage(), e);
		}
	}

	/**
	 * Computes the MAC of input as computeMac does and compares it with expectedMac, in constant
	 * time when asked.
	 */
	public boolean verifyMac(byte[] input, String keyAlgorithm, byte[] expectedMac, boolean bIsFixedSize,
			String algorithm, int keyBitLength, boolean bConstantTimeVerify) throws CryptoException {
		byte[] mac = computeMac(input, keyAlgorithm, bIsFixedSize, algorithm, keyBitLength);
		return bConstantTimeVerify ? MessageDigest.isEqual(mac, expectedMac) : Arrays.equals(mac, expectedMac);
	}
}
