package PriviRel;

/**
 * One DER element: its tag and content bytes. Subclasses write and read their own structure; an
 * element marked absent writes nothing.
 */
class Element implements EncodableElement {
	protected int tag;
	protected boolean present = true;
	protected byte[] bytes = new byte[0];

	Element() {
	}

	Element(int tag, byte[] bytes) {
		this.tag = tag;
		this.bytes = bytes;
	}

	void setPresent(boolean present) {
		this.present = present;
	}

	@Override
	public void encode(BufferWriter dest) throws CodecException {
		if (present) {
			dest.write(tlv(tag, bytes));
		}
	}

	/**
	 * Reads the element from its whole DER encoding: tag, length and content.
	 */
	void setData(byte[] der) throws CodecException {
		DerReader.Node node = DerReader.read(der, 0);
		tag = node.tag;
		bytes = node.content;
		present = true;
	}

	static byte[] tlv(int tag, byte[] content) {
		BufferWriter writer = new BufferWriter();
		writer.write(content);
		writer.wrap(tag);
		return writer.toByteArray();
	}
}
