package PriviRel;

import java.security.SecureRandom;

/**
 * The shared source of cryptographically strong random bytes for keys and IVs.
 */
public class SecureRandomSource {
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Returns count fresh random bytes.
	 */
	public static byte[] nextBytes(int count) {
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}
