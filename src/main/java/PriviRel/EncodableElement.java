package PriviRel;

/**
 * Something that writes its own DER encoding.
 */
interface EncodableElement {
	void encode(BufferWriter dest) throws CodecException;
}
