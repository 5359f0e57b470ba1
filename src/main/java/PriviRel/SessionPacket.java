/*
 * A message made of a header and a body followed by the code, 48 by default. encode writes header,
 * body and code into a scratch buffer and then copies its bytes to the caller's buffer. decode
 * reads header then body and passes the resulting offset to decodeTrailer.
 */
package PriviRel;

class SessionPacket extends BaseDecoder {
	MessageHeader header;
	MessageBody body;

	public SessionPacket() {
		header = new MessageHeader();
		body = new MessageBody();
		code = 48;
	}

	@Override
	public void encode(OutputBuffer buffer) throws StoreException {
		OutputBuffer packetData = new OutputBuffer();
		header.writeTo(packetData);
		body.writeTo(packetData);
		packetData.writeInt(code);

		buffer.writeBytes(packetData.toByteArray());
	}

	@Override
	protected int decode(byte[] buffer, int startIndex) {
		// Each readFrom takes the start offset and returns the offset after it, so the reads chain
		// in the same order encode writes the parts.
		int offset = header.readFrom(buffer, startIndex);
		offset = body.readFrom(buffer, offset);
		return decodeTrailer(buffer, offset);
	}
}
