package PriviRel;

/**
 * The base of the session message parts: each has a type code and is written to an OutputBuffer,
 * its contents first and its code last; decode reads it back from an offset in a byte array and
 * returns the offset after it. A part made of values reads each through decodeValue, width bytes
 * high byte first.
 */
abstract class BaseDecoder {
	protected int code;
	protected int width;

	/**
	 * Writes the part; one with no contents writes only its code.
	 */
	public void encode(OutputBuffer buffer) throws StoreException {
		buffer.writeInt(code);
	}

	/**
	 * Reads the part at startIndex and returns the offset after it; one with no contents reads only
	 * its code.
	 */
	protected int decode(byte[] buffer, int startIndex) {
		return decodeTrailer(buffer, startIndex);
	}

	/**
	 * Reads the code that ends the part and returns the offset after it.
	 */
	protected int decodeTrailer(byte[] buffer, int offset) {
		code = readInt(buffer, offset);
		return offset + 4;
	}

	/**
	 * Reads the value at pos.
	 */
	protected int decodeValue(byte[] data, int pos) {
		int value = 0;
		for (int i = 0; i < width; i++) {
			value = (value << 8) | (data[pos + i] & 0xff);
		}
		return value;
	}

	protected static int readInt(byte[] data, int pos) {
		return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16)
				| ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
	}
}
