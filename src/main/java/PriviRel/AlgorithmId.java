package PriviRel;

/**
 * An AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }. The
 * parameters start as a present NULL.
 */
class AlgorithmId extends Element {
	ObjectId algorithm = new ObjectId();
	Element parameters = new Element(0x05, new byte[0]);

	AlgorithmId() {
		tag = 0x30;
	}

	@Override
	public void encode(BufferWriter dest) throws CodecException {
		if (!present) {
			return;
		}
		BufferWriter writer = new BufferWriter();
		algorithm.encode(writer);
		parameters.encode(writer);
		writer.wrap(tag);
		dest.write(writer.toByteArray());
	}

	/**
	 * An OBJECT IDENTIFIER element holding its dotted value.
	 */
	static class ObjectId extends Element {
		String value;

		ObjectId() {
			tag = 0x06;
		}

		@Override
		public void encode(BufferWriter dest) {
			if (present) {
				dest.write(tlv(tag, BufferWriter.encodeOid(value)));
			}
		}
	}
}
