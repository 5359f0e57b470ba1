package PriviRel;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Vector;

/**
 * A small DER reader. It reads one element into a tree of nodes; INTEGER, OBJECT IDENTIFIER and
 * BOOLEAN nodes carry their value, and a PKCS#7 ContentInfo holding SignedData carries it as the
 * root's value.
 */
class DerReader {
	static final String SIGNED_DATA_OID = "1.2.840.113549.1.7.2";

	Node root;

	void parse(byte[] data) throws CodecException {
		root = read(data, 0);
		if (root.children.size() == 2 && SIGNED_DATA_OID.equals(root.children.get(0).value)
				&& root.children.get(1).tag == 0xA0 && root.children.get(1).children.size() == 1) {
			root.value = new SignedData(root.children.get(1).children.get(0));
		}
	}

	/**
	 * Reads the element that starts at offset; its encoded length tells where the next one starts.
	 */
	static Node read(byte[] data, int offset) throws CodecException {
		try {
			int pos = offset;
			Node node = new Node();
			node.tag = data[pos++] & 0xFF;
			int length = data[pos++] & 0xFF;
			if (length > 0x7F) {
				int count = length & 0x7F;
				if (count == 0 || count > 3) {
					throw new CodecException(-1, "Unsupported DER length.");
				}
				length = 0;
				while (count-- > 0) {
					length = (length << 8) | (data[pos++] & 0xFF);
				}
			}
			if (pos + length > data.length) {
				throw new CodecException(-1, "Truncated DER element.");
			}
			node.content = Arrays.copyOfRange(data, pos, pos + length);
			node.encoded = Arrays.copyOfRange(data, offset, pos + length);
			if ((node.tag & 0x20) != 0) {
				for (int p = 0; p < length; p += node.children.lastElement().encoded.length) {
					node.children.add(read(node.content, p));
				}
			} else if (node.tag == 0x02) {
				node.value = new BigInteger(node.content);
			} else if (node.tag == 0x06) {
				node.value = decodeOid(node.content);
			} else if (node.tag == 0x01) {
				node.value = node.content.length > 0 && node.content[0] != 0;
			}
			return node;
		} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
			throw new CodecException(-1, "Invalid DER data.");
		}
	}

	static String decodeOid(byte[] content) {
		StringBuilder oid = new StringBuilder();
		long arc = 0;
		for (byte b : content) {
			arc = (arc << 7) | (b & 0x7F);
			if ((b & 0x80) == 0) {
				if (oid.length() == 0) {
					long first = Math.min(arc / 40, 2);
					oid.append(first).append('.').append(arc - 40 * first);
				} else {
					oid.append('.').append(arc);
				}
				arc = 0;
			}
		}
		return oid.toString();
	}

	/**
	 * One element: its tag, whole encoding, content, children (when constructed) and value.
	 */
	static class Node {
		int tag;
		byte[] encoded;
		byte[] content;
		Vector<Node> children = new Vector<>();
		Object value;
	}
}
