package PriviRel;

/**
 * flags always includes 8. Bit 4 means an offset is present, bit 2 a length is present, and bit 1
 * marks the last chunk.
 */
class StreamChunk extends Frame {
	public long streamId;
	public long offset;
	public int length;
	public byte[] data;

	public StreamChunk() {
		flags = 8;
	}

	public StreamChunk(long streamId, long offset, int length,
			byte[] data, boolean isFinished) {
		this.streamId = streamId;
		flags = 8;
		// A negative offset or length leaves its flag clear, and write then omits that field.
		if (offset >= 0) {
			this.flags |= 4;
		}
		if (length >= 0) {
			this.flags |= 2;
		}
		if (isFinished) {
			this.flags |= 1;
		}
		this.offset = offset;
		this.length = length;
		this.data = data;
	}

	/**
	 * If true, then the offset is specified.
	 */
	public boolean hasOffset() {
		return (this.flags & 4) > 0;
	}

	/**
	 * If true, then the length is specified.
	 */
	public boolean hasLength() {
		return (this.flags & 2) > 0;
	}

	/**
	 * If true, the data frame will be the last of the stream.
	 */
	public boolean isFinished() {
		return (this.flags & 1) > 0;
	}

	public void setFinished(boolean finished) {
		if (finished) {
			this.flags |= 1;
		} else {
			this.flags &= ~1;
		}
	}

	@Override
	public void read(VarIntCodec buf) {
		// Absent offset reads as 0 and absent length as -1. With no length the rest of the input
		// becomes data.
		this.streamId = buf.readVarIntValue();		
		this.offset = hasOffset() ? buf.readVarIntValue() : 0;
		this.length = hasLength() ? (int) (buf.readVarIntValue()) : -1;
		if (this.length >= 0) {
			data = buf.readBytes(this.length);
		} else {
			data = buf.readRemaining();
		}
	}

	@Override
	public void write(VarIntCodec buf) {
		// flags go first because they tell the reader which optional fields follow.
		buf.writeVarInt(flags);
		buf.writeVarInt(streamId);
		if (hasOffset()) {
			buf.writeVarInt(offset);
		}
		if (hasLength()) {
			buf.writeVarInt(length);
		}
		buf.putBytes(data);
	}

	@Override
	public String toString() {
		// The offset is shown only when streamId plus offset is non-negative; data must be
		// non-null.
		return ("STREAM: (StreamID: " + this.streamId)
				+ ((this.streamId + this.offset) >= 0 ? ", Offset: "
						+ this.offset : "")
				+ ", Length: "
				+ this.data.length
				+ (this.isFinished() ? ", Finished" : "")
				+ ")";
	}
}
