package PriviRel;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;
import java.util.UUID;

/**
 * Byte, text, Base64 and PEM helpers of the stores. Text is UTF-8, except the raw form, which
 * keeps one char per byte.
 */
class CodecUtil {

	/**
	 * A copy of the data; null gives an empty array.
	 */
	static byte[] normalize(byte[] data) {
		return data == null ? new byte[0] : data.clone();
	}

	static String asText(byte[] data) {
		return data == null ? "" : new String(data, StandardCharsets.UTF_8);
	}

	static String asTextRaw(byte[] data) {
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	static String toText(byte[] data) {
		return asText(data);
	}

	static String format(byte[] pem) {
		return asText(pem);
	}

	static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	static boolean looksLikePem(byte[] data) {
		return asTextRaw(data).contains("-----BEGIN ");
	}

	/**
	 * Whether every byte is printable ASCII, tab, CR or LF.
	 */
	static boolean isText(byte[] data) {
		for (byte b : data) {
			if ((b < 0x20 || b > 0x7E) && b != '\t' && b != '\r' && b != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Base64 text, line breaks allowed.
	 */
	static byte[] fromText(String base64) {
		return Base64.getMimeDecoder().decode(base64);
	}

	static byte[] decodeBase64String(String base64) {
		return fromText(base64);
	}

	static byte[] decodeBase64(byte[] base64) {
		return Base64.getMimeDecoder().decode(base64);
	}

	/**
	 * The data as PEM: BEGIN line, Base64 lines of 64 chars, END line, each ended by CRLF.
	 */
	static byte[] toPem(byte[] der, String label) {
		StringBuilder pem = new StringBuilder("-----BEGIN " + label + "-----\r\n");
		String body = Base64.getEncoder().encodeToString(der);
		for (int i = 0; i < body.length(); i += 64) {
			pem.append(body, i, Math.min(body.length(), i + 64)).append("\r\n");
		}
		pem.append("-----END ").append(label).append("-----\r\n");
		return toBytes(pem.toString());
	}

	static byte[] slice(byte[] data, int start, int length) {
		return Arrays.copyOfRange(data, start, start + length);
	}

	static boolean sameBytes(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	static boolean bytesEqual(byte[] a, byte[] b) {
		return sameBytes(a, b);
	}

	static boolean matches(String name, String other) {
		return Objects.equals(name, other);
	}

	static boolean namesEqual(String name, String other) {
		return matches(name, other);
	}

	static String newSuffix() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * A certificate made for a key must parse and verify under the key it carries, proving the key
	 * pair matches; else 271.
	 */
	static void validateKey(byte[] certificate) {
		try {
			X509Certificate cert = CertUtil.toCertificate(certificate);
			cert.verify(cert.getPublicKey());
		} catch (Exception e) {
			throw new StoreException(271, "The certificate made for the key is not valid: " + e.getMessage());
		}
	}
}
