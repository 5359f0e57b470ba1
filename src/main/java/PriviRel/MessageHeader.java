package PriviRel;

/**
 * The header of a session packet: the session it belongs to and its sequence number in that
 * session, four bytes each.
 */
class MessageHeader {
	public int sessionId;
	public int sequence;

	public void writeTo(OutputBuffer buffer) {
		buffer.writeInt(sessionId);
		buffer.writeInt(sequence);
	}

	/**
	 * Reads the header at offset and returns the offset after it.
	 */
	public int readFrom(byte[] data, int offset) {
		sessionId = BaseDecoder.readInt(data, offset);
		sequence = BaseDecoder.readInt(data, offset + 4);
		return offset + 8;
	}
}
