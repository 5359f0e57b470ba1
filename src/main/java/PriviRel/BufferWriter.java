package PriviRel;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER bytes; wrap puts the collected bytes under one tag with their length.
 */
class BufferWriter {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	void write(byte[] data) {
		out.writeBytes(data);
	}

	/**
	 * Replaces the content with tag, definite length and content.
	 */
	void wrap(int tag) {
		byte[] content = out.toByteArray();
		out.reset();
		out.write(tag);
		int length = content.length;
		if (length < 0x80) {
			out.write(length);
		} else {
			int count = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
			out.write(0x80 | count);
			for (int i = count - 1; i >= 0; i--) {
				out.write(length >>> (8 * i));
			}
		}
		out.writeBytes(content);
	}

	void wrapWithTag(int tag) {
		wrap(tag);
	}

	byte[] toByteArray() {
		return out.toByteArray();
	}

	/**
	 * The content bytes of an OBJECT IDENTIFIER given in dotted form, e.g. "1.3.101.112".
	 */
	static byte[] encodeOid(String oid) {
		String[] arcs = oid.split("\\.");
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		for (int i = 1; i < arcs.length; i++) {
			long arc = Long.parseLong(arcs[i]);
			if (i == 1) {
				arc += 40 * Long.parseLong(arcs[0]);
			}
			int groups = 1;
			while (groups < 10 && (arc >>> (7 * groups)) != 0) {
				groups++;
			}
			for (int g = groups - 1; g >= 0; g--) {
				result.write((int) ((arc >>> (7 * g)) & 0x7F) | (g > 0 ? 0x80 : 0));
			}
		}
		return result.toByteArray();
	}
}
