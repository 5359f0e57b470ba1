/*
 * Encodes and decodes one three-INTEGER SEQUENCE: encode writes the content into its own writer
 * before wrapping it with the SEQUENCE tag, and setData reads the children back by position.
 */
package PriviRel;

import java.math.BigInteger;

/**
 * One OtherPrimeInfo of a multi-prime RSA private key (RFC 8017):
 * SEQUENCE { prime INTEGER, exponent INTEGER, coefficient INTEGER }.
 */
class OtherPrimeInfo extends Element {
	BigInteger prime;
	BigInteger exponent;
	BigInteger coefficient;

	OtherPrimeInfo() {
		tag = 0x30;
	}

	@Override
	public void encode(BufferWriter dest) {
		BufferWriter writer = new BufferWriter();
		// BigInteger.toByteArray gives two's-complement bytes, so a positive value whose top bit
		// is set gains a leading zero byte, as a DER INTEGER needs.
		writer.write(tlv(0x02, prime.toByteArray()));
		writer.write(tlv(0x02, exponent.toByteArray()));
		writer.write(tlv(0x02, coefficient.toByteArray()));
		writer.wrap(tag);
		dest.write(writer.toByteArray());
	}

	@Override
	void setData(byte[] der) throws CodecException {
		DerReader.Node node = DerReader.read(der, 0);
		// The casts rely on the reader giving INTEGER children as BigInteger, in the order prime,
		// exponent, coefficient.
		prime = (BigInteger) node.children.get(0).value;
		exponent = (BigInteger) node.children.get(1).value;
		coefficient = (BigInteger) node.children.get(2).value;
	}
}
