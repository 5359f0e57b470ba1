package PriviRel;

/**
 * Poly1305 one-time authenticator. Call setKey, then update any number of times, then finish once,
 * then getTag. The accumulator h is held in five 32-bit little-endian limbs.
 */
public class MessageAuthenticator {

	// **
	// Constructor.
	// **
	public MessageAuthenticator() {
		reset();
	}

	// **
	// Resets the message authenticator, clearing the key, the buffered data
	// and the computed tag.
	// **
	public void reset() {
		m_leftoverBufferLength = 0;
		for (int i = 0; i < POLY1305_BLOCK_LENGTH; i++) {
			m_leftoverBuffer[i] = 0;
		}
		for (int i = 0; i < POLY1305_KEY_SIZE_IN_INTS; i++) {
			m_macKey[i] = m_nonce[i] = 0;
		}
		for (int i = 0; i < POLY1305_MAC_SIZE_IN_INTS; i++) {
			m_internalMacState[i] = 0;
		}
		// Until finish runs, getTag returns this empty array, not null.
		m_tag = new byte[0];
	}

	// **
	// Clears the message authenticator.
	// **
	public void clear() {
		reset();
	}

	// **
	// Sets the key used by this poly1305 instance. Internally, Poly1305 divides
	// the key
	// into two 16-byte parts. The size of the key parameter must be at least 32
	// bytes.
	// Additional key bytes beyond the first 32 bytes are ignored.
	//
	// @param key The key to use.
	// @return Always 0.
	// **
	public int setKey(byte[] key) {
		// The key must hold at least 32 bytes or loading throws. Bytes 0-15 become r and bytes
		// 16-31 become the value added to h at the end (m_nonce).
		loadWords(key, 0, 16, m_macKey);
		loadWords(key, 16, 16, m_nonce);
		// Clamping must run after r is loaded and before any block. It clears the top four bits of
		// every word and the low two bits of words 1-3. This keeps the limb products small and
		// makes r + (r >>> 2) exactly 5r/4 in processBlocks.
		clampKey();
		return 0;
	}

	// **
	// Updates the message authenticator's internal state such that it now
	// accounts for the
	// specified data.
	// **
	public void update(byte[] data, int offset, int length) {
		absorb(data, offset, length, this);
	}

	// **
	// Finalizes the computation of the message authenticator's mac.
	// **
	public void finish() {
		// finalizeTag overwrites the accumulator with the tag, so no update may follow for the
		// same key.
		m_tag = finalizeTag(this);
	}

	// **
	// Returns the computed authentication tag.
	// **
	public byte[] getTag() {
		return m_tag;
	}

	private byte[] m_tag;
	private byte[] m_leftoverBuffer = new byte[POLY1305_BLOCK_LENGTH];
	private int[] m_macKey = new int[POLY1305_KEY_SIZE_IN_INTS];
	private int[] m_nonce = new int[POLY1305_KEY_SIZE_IN_INTS];
	private int[] m_internalMacState = new int[POLY1305_MAC_SIZE_IN_INTS];
	private int m_leftoverBufferLength = 0;

	private static final int POLY1305_KEY_SIZE_IN_INTS = 4;
	private static final int POLY1305_MAC_SIZE_IN_INTS = 5;
	private static final int POLY1305_BLOCK_LENGTH = 16;

	private void absorb(byte[] data, int offset, int length, MessageAuthenticator ctx) {
		// Process length bytes in data, starting at provided offset.
		int remLength = 0;

		// Error if no data was given.
		if (data == null) {
			throw new InvalidDataException("data");
		}
		// A zero length leaves the state untouched, but null data throws even when the length is
		// zero.
		if (length == 0) {
			return;
		}

		// Handle leftover data.
		if (ctx.m_leftoverBufferLength > 0) {
			// Buffered bytes are first completed to one 16-byte block. E.g. 10 buffered and 20
			// new: 6 bytes complete the block and 14 go to the steps below.
			remLength = 16 - ctx.m_leftoverBufferLength;
			if (length < remLength) {
				// If we can't fill up an entire block, buffer the
				// data and return.
				System.arraycopy(data, offset, ctx.m_leftoverBuffer, ctx.m_leftoverBufferLength, length);
				ctx.m_leftoverBufferLength += length;
				return;
			} else {
				// Fill up a full block with leftover bytes and process it.
				System.arraycopy(data, offset, ctx.m_leftoverBuffer, ctx.m_leftoverBufferLength, remLength);
				// The 1 adds the 2^128 padding bit that every full 16-byte block gets.
				processBlocks(ctx.m_leftoverBuffer, POLY1305_BLOCK_LENGTH, 0, 1, ctx);
				offset += remLength;
				length -= remLength;
			}
		}

		// Only whole blocks go to processBlocks. E.g. 37 bytes give 32 processed and 5 buffered.
		remLength = length % POLY1305_BLOCK_LENGTH;
		length = length - remLength;

		// Process each block of this data at a time.
		if (length >= POLY1305_BLOCK_LENGTH) {
			processBlocks(data, length, offset, 1, ctx);
			offset += length;
		}

		// Remaining partial block in data, if any, gets buffered for later
		// processing.
		if (remLength > 0) {
			System.arraycopy(data, offset, ctx.m_leftoverBuffer, 0, remLength);
		}
		// The buffered length always ends in 0..15. An exact multiple of 16 leaves nothing
		// buffered.
		ctx.m_leftoverBufferLength = remLength;
	}

	private byte[] finalizeTag(MessageAuthenticator ctx) {
		long f = 0;
		int g[] = new int[POLY1305_MAC_SIZE_IN_INTS];
		int mask;
		int nmask;
		int j = 0;

		// Handle leftover
		if (ctx.m_leftoverBufferLength > 0) {
			// A partial final block gets a 0x01 byte after the data and zeros after that. It is
			// processed with padding bit 0 because the appended byte takes that role.
			ctx.m_leftoverBuffer[ctx.m_leftoverBufferLength++] = 1;
			for (j = ctx.m_leftoverBufferLength; j < POLY1305_BLOCK_LENGTH; j++) {
				ctx.m_leftoverBuffer[j] = 0;
			}
			processBlocks(ctx.m_leftoverBuffer, POLY1305_BLOCK_LENGTH, 0, 0, ctx);
		}

		// Compute h + 5 for the final reduction.
		f = (ctx.m_internalMacState[0] & 0xffffffffL) + 5;
		g[0] = (int) f;
		f = (ctx.m_internalMacState[1] & 0xffffffffL) + (f >> 32);
		g[1] = (int) f;
		f = (ctx.m_internalMacState[2] & 0xffffffffL) + (f >> 32);
		g[2] = (int) f;
		f = (ctx.m_internalMacState[3] & 0xffffffffL) + (f >> 32);
		g[3] = (int) f;

		g[4] = (ctx.m_internalMacState[4] + (int) (f >> 32));

		// If h + 5 carries into bit 130, then h >= 2^130 - 5 and g holds the reduced value. The
		// mask is then all ones and selects g; otherwise it is zero and keeps h. The choice is
		// made without a branch. E.g. h = 2^130 - 3 gives g[4] >> 2 = 1 and low limbs equal to 2.
		mask = 0 - (g[4] >> 2);
		g[0] &= mask;
		g[1] &= mask;
		g[2] &= mask;
		g[3] &= mask;
		nmask = ~mask;
		ctx.m_internalMacState[0] = (ctx.m_internalMacState[0] & nmask) | g[0];
		ctx.m_internalMacState[1] = (ctx.m_internalMacState[1] & nmask) | g[1];
		ctx.m_internalMacState[2] = (ctx.m_internalMacState[2] & nmask) | g[2];
		ctx.m_internalMacState[3] = (ctx.m_internalMacState[3] & nmask) | g[3];

		/* mac = (h + pad) */
		f = (ctx.m_internalMacState[0] & 0xffffffffL) + (ctx.m_nonce[0] & 0xffffffffL);
		ctx.m_internalMacState[0] = (int) f;

		f = (ctx.m_internalMacState[1] & 0xffffffffL) + (f >> 32) + (ctx.m_nonce[1] & 0xffffffffL);
		ctx.m_internalMacState[1] = (int) f;

		f = (ctx.m_internalMacState[2] & 0xffffffffL) + (f >> 32) + (ctx.m_nonce[2] & 0xffffffffL);
		ctx.m_internalMacState[2] = (int) f;

		f = (ctx.m_internalMacState[3] & 0xffffffffL) + (f >> 32) + (ctx.m_nonce[3] & 0xffffffffL);
		// The carry out of limb 3 is dropped, so the tag is (h + pad) mod 2^128. Limb 4 is never
		// written out.
		ctx.m_internalMacState[3] = (int) f;

		ctx.m_tag = toBytes(ctx.m_internalMacState);
		return (ctx.m_tag);
	}

	/**
	 * Writes the first four ints little-endian into 16 bytes; a fifth int is ignored.
	 */
	private byte[] toBytes(int[] ints) {
		byte[] b = new byte[POLY1305_BLOCK_LENGTH];
		for (int i = 0, j = 0; j < b.length;) {
			b[j++] = (byte) (ints[i] & 0xFF);
			b[j++] = (byte) ((ints[i] >> 8) & 0xFF);
			b[j++] = (byte) ((ints[i] >> 16) & 0xFF);
			b[j++] = (byte) ((ints[i] >> 24) & 0xff);
			i++;
		}
		return b;
	}

	// Reads length bytes from inData as little-endian 32-bit words into output.
	private void loadWords(byte[] inData, int offset, int length, int[] output) {
		int inIndex = offset;
		int outIndex = 0;
		int stop = length + offset;
		while (inIndex < stop) {
			// The masks strip the sign extension of Java bytes. Length must be a multiple of 4
			// because four bytes are read per word.
			output[outIndex++] = ((inData[inIndex++] & 0xff) | (inData[inIndex++] << 8 & 0xff00)
					| (inData[inIndex++] << 16 & 0xff0000) | (inData[inIndex++] << 24 & 0xff000000));
		}
	}

	private void clampKey() {
		m_macKey[0] &= 0x0fffffff;
		m_macKey[1] &= 0x0ffffffc;
		m_macKey[2] &= 0x0ffffffc;
		m_macKey[3] &= 0x0ffffffc;
	}

	private void processBlocks(byte[] data, int length, int offset, int isLast, MessageAuthenticator ctx) {
		// 2^130 is congruent to 5 mod 2^130 - 5, so a product at weight 2^128 or above folds back
		// times 5/4. s_i holds r_i * 5/4, which is exact because clamping cleared the low two
		// bits. E.g. r1 = 0x0ffffffc gives s1 = 0x13fffffb.
		int s1 = ctx.m_macKey[1] + (ctx.m_macKey[1] >>> 2);
		int s2 = ctx.m_macKey[2] + (ctx.m_macKey[2] >>> 2);
		int s3 = ctx.m_macKey[3] + (ctx.m_macKey[3] >>> 2);
		long f = 0;
		int bits, nandm3;

		// Only whole 16-byte blocks are consumed; a remainder under 16 is ignored.
		while (length >= POLY1305_BLOCK_LENGTH) {
			// Load the current 16-byte block into a next buffer.
			int nextBitsIn0 = ((data[offset++] & 0xff) | (data[offset++] << 8 & 0xff00)
					| (data[offset++] << 16 & 0xff0000) | (data[offset++] << 24 & 0xff000000));
			f = (ctx.m_internalMacState[0] & 0xffffffffL) + (nextBitsIn0 & 0xffffffffL);
			ctx.m_internalMacState[0] = (int) f;

			int nextBitsIn1 = ((data[offset++] & 0xff) | (data[offset++] << 8 & 0xff00)
					| (data[offset++] << 16 & 0xff0000) | (data[offset++] << 24 & 0xff000000));
			f = (ctx.m_internalMacState[1] & 0xffffffffL) + (f >>> 32) + (nextBitsIn1 & 0xffffffffL);
			ctx.m_internalMacState[1] = (int) f;

			int nextBitsIn2 = ((data[offset++] & 0xff) | (data[offset++] << 8 & 0xff00)
					| (data[offset++] << 16 & 0xff0000) | (data[offset++] << 24 & 0xff000000));
			f = (ctx.m_internalMacState[2] & 0xffffffffL) + (f >>> 32) + (nextBitsIn2 & 0xffffffffL);
			ctx.m_internalMacState[2] = (int) f;

			int nextBitsIn3 = ((data[offset++] & 0xff) | (data[offset++] << 8 & 0xff00)
					| (data[offset++] << 16 & 0xff0000) | (data[offset++] << 24 & 0xff000000));
			f = (ctx.m_internalMacState[3] & 0xffffffffL) + (f >>> 32) + (nextBitsIn3 & 0xffffffffL);
			ctx.m_internalMacState[3] = (int) f;

			// isLast is the block's 2^128 bit: 1 for full blocks and 0 for the padded final one.
			ctx.m_internalMacState[4] += (int) (f >>> 32) + isLast;

			// Multiply MAC and R
			long m0 = (ctx.m_internalMacState[0] & 0xffffffffL) * ctx.m_macKey[0]
					+ (ctx.m_internalMacState[1] & 0xffffffffL) * s3 + (ctx.m_internalMacState[2] & 0xffffffffL) * s2
					+ (ctx.m_internalMacState[3] & 0xffffffffL) * s1;
			long m1 = (ctx.m_internalMacState[0] & 0xffffffffL) * ctx.m_macKey[1]
					+ (ctx.m_internalMacState[1] & 0xffffffffL) * ctx.m_macKey[0]
					+ (ctx.m_internalMacState[2] & 0xffffffffL) * s3 + (ctx.m_internalMacState[3] & 0xffffffffL) * s2
					+ (long) ctx.m_internalMacState[4] * s1;
			long m2 = (ctx.m_internalMacState[0] & 0xffffffffL) * ctx.m_macKey[2]
					+ (ctx.m_internalMacState[1] & 0xffffffffL) * ctx.m_macKey[1]
					+ (ctx.m_internalMacState[2] & 0xffffffffL) * ctx.m_macKey[0]
					+ (ctx.m_internalMacState[3] & 0xffffffffL) * s3 + (long) ctx.m_internalMacState[4] * s2;
			long m3 = (ctx.m_internalMacState[0] & 0xffffffffL) * ctx.m_macKey[3]
					+ (ctx.m_internalMacState[1] & 0xffffffffL) * ctx.m_macKey[2]
					+ (ctx.m_internalMacState[2] & 0xffffffffL) * ctx.m_macKey[1]
					+ (ctx.m_internalMacState[3] & 0xffffffffL) * ctx.m_macKey[0]
					+ (long) ctx.m_internalMacState[4] * s3;
			// h4 * r0 stays at weight 2^128. The h4 * r1..r3 terms already went into m1..m3
			// through s1..s3.
			ctx.m_internalMacState[4] *= ctx.m_macKey[0];

			ctx.m_internalMacState[0] = (int) m0;

			m1 += (m0 >>> 32);
			ctx.m_internalMacState[1] = (int) m1;

			m2 += (m1 >>> 32);
			ctx.m_internalMacState[2] = (int) m2;

			m3 += (m2 >>> 32);
			ctx.m_internalMacState[3] = (int) m3;

			ctx.m_internalMacState[4] += (int) (m3 >>> 32);

			// Wrap values back around
			nandm3 = (ctx.m_internalMacState[4] & 0xFFFFFFFC);
			bits = (ctx.m_internalMacState[4] >>> 2) + nandm3;
			ctx.m_internalMacState[4] &= 3;
			ctx.m_internalMacState[0] += bits;

			// This is a branch-free unsigned test of limb < bits after the addition, which equals
			// the carry out. E.g. 0xffffffff + 5 wraps to 4, and 4 < 5 gives carry 1.
			bits = (ctx.m_internalMacState[0] ^ ((ctx.m_internalMacState[0] ^ bits) | (ctx.m_internalMacState[0] - bits)
					^ bits)) >>> 31;
			ctx.m_internalMacState[1] += bits;

			bits = (ctx.m_internalMacState[1] ^ ((ctx.m_internalMacState[1] ^ bits) | (ctx.m_internalMacState[1] - bits)
					^ bits)) >>> 31;
			ctx.m_internalMacState[2] += bits;

			bits = (ctx.m_internalMacState[2] ^ ((ctx.m_internalMacState[2] ^ bits) | (ctx.m_internalMacState[2] - bits)
					^ bits)) >>> 31;
			ctx.m_internalMacState[3] += bits;

			bits = (ctx.m_internalMacState[3] ^ ((ctx.m_internalMacState[3] ^ bits) | (ctx.m_internalMacState[3] - bits)
					^ bits)) >>> 31;
			ctx.m_internalMacState[4] += bits;

			length -= 16;

		}
	}
}
