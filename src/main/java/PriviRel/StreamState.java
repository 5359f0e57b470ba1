package PriviRel;

import java.util.Arrays;

/**
 * The output side of a deflate stream: the bits the blocks are written in (least significant bit
 * first, RFC 1951), the whole bytes waiting to be read, and whether the stream has ended.
 */
class StreamState {
	private byte[] pending = new byte[1024];
	private int pendingStart;
	private int pendingEnd;
	private int bitBuffer;
	private int bitCount;
	private boolean finished;

	/**
	 * Writes the low count bits of value (count at most 16).
	 */
	public void writeBits(int value, int count) {
		bitBuffer |= (value & ((1 << count) - 1)) << bitCount;
		bitCount += count;
		while (bitCount >= 8) {
			putByte(bitBuffer);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}

	/**
	 * False once the stream has ended: it takes no more input.
	 */
	public boolean hasInput() {
		return !finished;
	}

	/**
	 * Ends the stream: the last bits are padded with zeros to a whole byte.
	 */
	public void finish() {
		if (bitCount > 0) {
			putByte(bitBuffer);
		}
		bitBuffer = 0;
		bitCount = 0;
		finished = true;
	}

	public int copyOut(byte[] out, int offset, int maxSize) {
		int count = Math.min(maxSize, pendingEnd - pendingStart);
		System.arraycopy(pending, pendingStart, out, offset, count);
		pendingStart += count;
		return count;
	}

	public void reset() {
		pendingStart = 0;
		pendingEnd = 0;
		bitBuffer = 0;
		bitCount = 0;
		finished = false;
	}

	private void putByte(int b) {
		if (pendingEnd == pending.length) {
			System.arraycopy(pending, pendingStart, pending, 0, pendingEnd - pendingStart);
			pendingEnd -= pendingStart;
			pendingStart = 0;
			if (pendingEnd == pending.length) {
				pending = Arrays.copyOf(pending, pending.length * 2);
			}
		}
		pending[pendingEnd++] = (byte) b;
	}
}
