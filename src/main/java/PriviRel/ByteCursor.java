package PriviRel;

/**
 * Moves a read position over the padding before a four-byte value: such values start on a multiple
 * of four.
 */
class ByteCursor {
	/**
	 * The next multiple of four from pos, but not past the end of data.
	 */
	public int advance(byte[] data, int pos) {
		return Math.min((pos + 3) & ~3, data.length);
	}
}
