package PriviRel;

/**
 * The transport parameters a QUIC peer announces (RFC 9000, section 18.2) that this side uses.
 */
class TransportParameters {
	/**
	 * The longest the peer delays its acknowledgements, in milliseconds (25 unless it says otherwise).
	 */
	public long maxAckDelay = 25;
}
