package PriviRel;

import java.io.ByteArrayOutputStream;

/**
 * Builds a byte array by appending bytes.
 */
class ByteArrayBuilder extends ByteArrayOutputStream {
	public void append(byte b) {
		write(b);
	}

	public void appendAll(byte[] bytes) {
		writeBytes(bytes);
	}
}
