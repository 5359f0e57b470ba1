/*
 * Checks LzCompressor output by inflating it with java.util.zip.Inflater in raw mode, so the
 * output must be a raw deflate stream with no zlib header or checksum. One test runs levels 1 to 6
 * on input that exceeds the window, and the other checks short and empty input after reset.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class LzCompressorTest {
	/**
	 * Call order: setInput, drain readCompressed while more input is wanted, then finish and drain
	 * until readCompressed returns 0.
	 */
	private static byte[] deflate(LzCompressor lz, byte[] input) throws CodecException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		lz.setInput(input, 0, input.length);
		while (!lz.needsInput()) {
			out.write(buf, 0, lz.readCompressed(buf, 0, buf.length));
		}
		lz.finish();
		for (int n; (n = lz.readCompressed(buf, 0, buf.length)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] inflate(byte[] deflated, int size) throws DataFormatException {
		Inflater inflater = new Inflater(true);
		inflater.setInput(deflated);
		// One spare byte means output longer than expected shows up as a length mismatch instead
		// of being cut off. finished() confirms the stream's end marker was read.
		byte[] result = new byte[size + 1];
		int n = inflater.inflate(result);
		assertTrue(inflater.finished());
		return java.util.Arrays.copyOf(result, n);
	}

	@Test
	void outputInflatesToTheInputAtEachLevel() throws Exception {
		// Text with long repeats, then bytes that do not compress: over 64K, so the window slides.
		StringBuilder text = new StringBuilder();
		for (int i = 0; text.length() < 70000; i++) {
			text.append("SalesReceipt ").append(i % 97).append(" of customer ").append(i % 13).append(";\n");
		}
		byte[] noise = new byte[40000];
		new Random(7).nextBytes(noise);
		ByteArrayOutputStream input = new ByteArrayOutputStream();
		input.writeBytes(text.toString().getBytes());
		input.writeBytes(noise);
		byte[] data = input.toByteArray();

		for (int level = 1; level <= 6; level++) {
			LzCompressor lz = new LzCompressor();
			lz.setLevel(level);
			byte[] deflated = deflate(lz, data);
			assertArrayEquals(data, inflate(deflated, data.length), "level " + level);
			// The 70000 bytes of text compress well while the 40000 random bytes do not, so every
			// level must save over 50000 bytes.
			assertTrue(deflated.length < data.length - 50000, "level " + level);
		}
	}

	@Test
	void shortAndEmptyInputsAfterReset() throws Exception {
		LzCompressor lz = new LzCompressor();
		byte[] abc = "abcabcabcabcx".getBytes();
		assertArrayEquals(abc, inflate(deflate(lz, abc), abc.length));
		// After reset the compressor is reused. Empty input must still produce a complete stream
		// that inflates to zero bytes.
		lz.reset();
		assertArrayEquals(new byte[0], inflate(deflate(lz, new byte[0]), 0));
	}
}
