package PriviRel;

import java.io.ByteArrayOutputStream;

/**
 * The bytes an encoded message is written into; ints go high byte first.
 */
class OutputBuffer extends ByteArrayOutputStream {
	public void writeInt(int value) {
		write(value >>> 24);
		write(value >>> 16);
		write(value >>> 8);
		write(value);
	}
}
