package PriviRel;

/**
 * Array helpers.
 */
final class ArrayUtil {
	private ArrayUtil() {
	}

	/**
	 * Copies length bytes from src at srcPos to dest at destPos.
	 */
	public static void copy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}
}
