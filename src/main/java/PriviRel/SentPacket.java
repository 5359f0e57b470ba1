package PriviRel;

/**
 * A packet sent on a QUIC connection, as loss detection and congestion control track it.
 */
class SentPacket {
	public long packetNumber;
	/**
	 * When it was sent, on the System.currentTimeMillis clock.
	 */
	public long timeSent;
	/**
	 * Its size in bytes.
	 */
	public int size;
	/**
	 * Whether it counts toward bytes in flight (it carries more than acks).
	 */
	public boolean inFlight;

	public SentPacket(long packetNumber, long timeSent, int size, boolean inFlight) {
		this.packetNumber = packetNumber;
		this.timeSent = timeSent;
		this.size = size;
		this.inFlight = inFlight;
	}
}
