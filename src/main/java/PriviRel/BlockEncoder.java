package PriviRel;

/**
 * Collects literals and matches and writes them as one deflate block with the fixed Huffman codes
 * (RFC 1951, section 3.2.6). The encode calls return true once the block is full.
 */
class BlockEncoder {
	private static final int CAPACITY = 16384;
	private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
			35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
			3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	private static final int[] DISTANCE_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129,
			193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	private static final int[] DISTANCE_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7,
			7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };

	// A literal is stored as its byte with distance 0; a match as its length and distance.
	private final int[] values = new int[CAPACITY];
	private final int[] distances = new int[CAPACITY];
	private int count;

	public boolean encodeLiteral(int literal) {
		values[count] = literal;
		distances[count++] = 0;
		return count == CAPACITY;
	}

	public boolean encodeMatch(int length, int distance) {
		values[count] = length;
		distances[count++] = distance;
		return count == CAPACITY;
	}

	/**
	 * Writes the collected symbols as a block, the last of the stream if last is true.
	 */
	public void encodeBlock(StreamState out, boolean last) {
		out.writeBits(last ? 1 : 0, 1);
		out.writeBits(1, 2);
		for (int i = 0; i < count; i++) {
			if (distances[i] == 0) {
				writeSymbol(out, values[i]);
			} else {
				int code = codeOf(LENGTH_BASE, values[i]);
				writeSymbol(out, 257 + code);
				out.writeBits(values[i] - LENGTH_BASE[code], LENGTH_EXTRA[code]);
				code = codeOf(DISTANCE_BASE, distances[i]);
				out.writeBits(reverse(code, 5), 5);
				out.writeBits(distances[i] - DISTANCE_BASE[code], DISTANCE_EXTRA[code]);
			}
		}
		writeSymbol(out, 256);
	}

	public void reset() {
		count = 0;
	}

	// The last code whose base is not above value.
	private static int codeOf(int[] bases, int value) {
		int code = bases.length - 1;
		while (bases[code] > value) {
			code--;
		}
		return code;
	}

	// The fixed literal/length code of a symbol, sent most significant bit first.
	private static void writeSymbol(StreamState out, int symbol) {
		if (symbol < 144) {
			out.writeBits(reverse(0x30 + symbol, 8), 8);
		} else if (symbol < 256) {
			out.writeBits(reverse(0x190 + symbol - 144, 9), 9);
		} else if (symbol < 280) {
			out.writeBits(reverse(symbol - 256, 7), 7);
		} else {
			out.writeBits(reverse(0xc0 + symbol - 280, 8), 8);
		}
	}

	private static int reverse(int code, int length) {
		return Integer.reverse(code) >>> (32 - length);
	}
}
