package PriviRel;

/**
 * Writes a curve private key as PKCS#8 (RFC 5958 OneAsymmetricKey, in the RFC 8410 form): the key
 * bytes as a CurvePrivateKey, and the public key, when set, as [1] with version 1.
 */
class KeyInfoEncoder {
	AlgorithmId algorithm;
	byte[] privateKey;
	byte[] publicKey;

	byte[] encode() throws CodecException {
		BufferWriter writer = new BufferWriter();
		writer.write(Element.tlv(0x02, new byte[] { (byte) (publicKey != null ? 1 : 0) }));
		algorithm.encode(writer);
		writer.write(Element.tlv(0x04, Element.tlv(0x04, privateKey)));
		if (publicKey != null) {
			byte[] bits = new byte[publicKey.length + 1];
			System.arraycopy(publicKey, 0, bits, 1, publicKey.length);
			writer.write(Element.tlv(0x81, bits));
		}
		writer.wrap(0x30);
		return writer.toByteArray();
	}
}
