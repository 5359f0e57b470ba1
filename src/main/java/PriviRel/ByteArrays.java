package PriviRel;

/**
 * Searches in byte arrays.
 */
class ByteArrays {
	/**
	 * Whether length bytes of a from aOffset equal those of b from bOffset; false past either end.
	 */
	static boolean regionMatches(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
		if (aOffset + length > a.length || bOffset + length > b.length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (a[aOffset + i] != b[bOffset + i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The first index of pattern in data, or -1.
	 */
	static int indexOf(byte[] data, byte[] pattern) {
		for (int i = 0; i + pattern.length <= data.length; i++) {
			if (regionMatches(data, i, pattern, 0, pattern.length)) {
				return i;
			}
		}
		return -1;
	}
}
