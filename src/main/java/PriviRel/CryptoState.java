package PriviRel;

/**
 * The state a crypto engine works from: the secret key of its message authentication codes. A new
 * state holds no key.
 */
public class CryptoState {
	private byte[] m_macKey;

	public CryptoState() {
	}

	public CryptoState(byte[] macKey) {
		m_macKey = macKey;
	}

	public byte[] getMacKey() {
		return m_macKey;
	}
}
