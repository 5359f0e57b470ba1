/*
 * Checks MessageAuthenticator, a one-time authenticator taking a 32-byte key and producing a
 * 16-byte tag, against RFC 8439 test vectors. tag resets the authenticator, sets the key, and
 * feeds the data in pieces of the given sizes before finishing, so each expected tag is checked
 * both for whole input and for input split across updates. Another test expects null data to be
 * refused.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class MessageAuthenticatorTest {
	private static final HexFormat HEX = HexFormat.of();

	/**
	 * Each cut is the length of the next update, and zero is allowed. Whatever remains after the
	 * cuts goes in one last update.
	 */
	private static String tag(MessageAuthenticator mac, String key, byte[] data, int... cuts) {
		mac.reset();
		mac.setKey(HEX.parseHex(key));
		int at = 0;
		for (int cut : cuts) {
			mac.update(data, at, cut);
			at += cut;
		}
		mac.update(data, at, data.length - at);
		mac.finish();
		return HEX.formatHex(mac.getTag());
	}

	@Test
	void rfc8439TagsInOnePieceAndInSeveral() {
		MessageAuthenticator mac = new MessageAuthenticator();
		String key1 = "85d6be7857556d337f4452fe42d506a80103808afb0db2fd4abff6af4149f51b";
		byte[] text1 = "Cryptographic Forum Research Group".getBytes(StandardCharsets.US_ASCII);
		String key2 = "1c9240a5eb55d38af333888604f6b5f0473917c1402b80099dca5cbc207075c0";
		byte[] text2 = ("'Twas brillig, and the slithy toves\nDid gyre and gimble in the wabe:\n"
				+ "All mimsy were the borogoves,\nAnd the mome raths outgrabe.").getBytes(StandardCharsets.US_ASCII);
		assertEquals("a8061dc1305136c6c22b8baf0c0127a9", tag(mac, key1, text1));
		// The 34-byte text goes in as 1, 0, 20, 3 and then 10 bytes. These pieces cross the
		// 16-byte block boundaries, so partial blocks must carry over between updates.
		assertEquals("a8061dc1305136c6c22b8baf0c0127a9", tag(mac, key1, text1, 1, 0, 20, 3));
		assertEquals("4541669a7eaaee61e708dc7cbcc5eb62", tag(mac, key2, text2));
		assertEquals("4541669a7eaaee61e708dc7cbcc5eb62", tag(mac, key2, text2, 16, 5, 11, 40, 2));
	}

	@Test
	void rfc8439ReductionVectors() {
		MessageAuthenticator mac = new MessageAuthenticator();
		// In each 32-byte key, the first 16 bytes are r and the last 16 are s.
		String r1 = "01" + "00".repeat(31), r2 = "02" + "00".repeat(31), ff = "ff".repeat(16);
		String r4 = "0100000000000000040000000000000000000000000000000000000000000000";
		String m10 = "e33594d7505e43b900000000000000003394d7505e4379cd0100000000000000"
				+ "0000000000000000000000000000000001000000000000000000000000000000";
		String[][] vectors = { { r2, ff, "03" + "00".repeat(15) },
				{ "02" + "00".repeat(15) + ff, "02" + "00".repeat(15), "03" + "00".repeat(15) },
				{ r1, ff + "f0" + "ff".repeat(15) + "11" + "00".repeat(15), "05" + "00".repeat(15) },
				{ r1, ff + "fb" + "fe".repeat(15) + "01".repeat(16), "00".repeat(16) },
				{ r2, "fd" + "ff".repeat(15), "fa" + "ff".repeat(15) },
				{ r4, m10, "14000000000000005500000000000000" },
				{ r4, m10.substring(0, 96), "13000000000000000000000000000000" } };
		for (String[] v : vectors) {
			assertEquals(v[2], tag(mac, v[0], HEX.parseHex(v[1])), v[1]);
		}
	}

	@Test
	void nullDataIsRefusedEvenWhenEmpty() {
		MessageAuthenticator mac = new MessageAuthenticator();
		mac.setKey(new byte[32]);
		// A null array is refused even with a length of 0.
		assertThrows(InvalidDataException.class, () -> mac.update(null, 0, 0));
	}
}
