package PriviRel;

import java.util.Arrays;

/**
 * The body of a session packet: its bytes, after their four-byte length.
 */
class MessageBody {
	public byte[] data = new byte[0];

	public void writeTo(OutputBuffer buffer) {
		buffer.writeInt(data.length);
		buffer.writeBytes(data);
	}

	/**
	 * Reads the body at offset and returns the offset after it.
	 */
	public int readFrom(byte[] bytes, int offset) {
		int length = BaseDecoder.readInt(bytes, offset);
		data = Arrays.copyOfRange(bytes, offset + 4, offset + 4 + length);
		return offset + 4 + length;
	}
}
