package PriviRel;

import java.util.Arrays;

/**
 * A growable byte buffer read and written in order: writes append at limit, reads take bytes from
 * position up to limit. Multi-byte values are big-endian, as QUIC sends them.
 */
class ByteBufferBase {
	protected byte[] data;
	protected int position;
	protected int limit;

	public ByteBufferBase() {
		data = new byte[64];
	}

	/**
	 * Reads the given bytes, from the first.
	 */
	public ByteBufferBase(byte[] data) {
		this.data = data;
		limit = data.length;
	}

	public void putByte(byte b) {
		if (limit == data.length) {
			data = Arrays.copyOf(data, Math.max(16, data.length * 2));
		}
		data[limit++] = b;
	}

	public void putUnsignedByte(int b) {
		putByte((byte) b);
	}

	public void putBytes(byte[] bytes) {
		for (byte b : bytes) {
			putByte(b);
		}
	}

	public byte getByte() {
		return data[position++];
	}

	/**
	 * Reads count bytes (at most 8) as one unsigned value, high byte first.
	 */
	public long getLong(int count) {
		long value = 0;
		for (int i = 0; i < count; i++) {
			value = (value << 8) | (getByte() & 0xff);
		}
		return value;
	}

	public byte[] readBytes(int count) {
		byte[] bytes = Arrays.copyOfRange(data, position, position + count);
		position += count;
		return bytes;
	}

	/**
	 * Reads every byte left before limit.
	 */
	public byte[] readRemaining() {
		return readBytes(limit - position);
	}

	/**
	 * The bytes written, from the first to limit.
	 */
	public byte[] toByteArray() {
		return Arrays.copyOf(data, limit);
	}

	/**
	 * Empties the buffer and gives up its storage.
	 */
	public void reset() {
		data = new byte[64];
		position = 0;
		limit = 0;
	}
}
