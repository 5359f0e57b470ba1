package PriviRel;

/**
 * A QUIC frame (RFC 9000, section 19). write emits the frame type and then the fields; read takes
 * only the fields, as the type has already been read to pick the frame.
 */
abstract class Frame {
	/**
	 * The frame type code.
	 */
	int type;
	/**
	 * The type byte of a STREAM frame: 0x08 with its OFF (0x04), LEN (0x02) and FIN (0x01) bits.
	 */
	int flags;

	public abstract void read(VarIntCodec buf) throws CodecException;

	public abstract void write(VarIntCodec buf) throws CodecException;
}
