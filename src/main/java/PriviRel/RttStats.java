package PriviRel;

/**
 * Round-trip time estimates of a QUIC connection, in milliseconds (RFC 9002, section 5).
 */
class RttStats {
	private static final long GRANULARITY = 1;
	private static final long INITIAL_RTT = 333;

	private long firstSampleTime = 0;
	private long minRtt = 0;
	private long smoothedRtt = INITIAL_RTT;
	private long rttVar = INITIAL_RTT / 2;

	/**
	 * Takes an RTT sample measured at now; ackDelay is the delay the peer reported in its ack.
	 */
	public void update(long latestRtt, long ackDelay, long now) {
		if (firstSampleTime == 0) {
			firstSampleTime = now;
			minRtt = latestRtt;
			smoothedRtt = latestRtt;
			rttVar = latestRtt / 2;
			return;
		}
		minRtt = Math.min(minRtt, latestRtt);
		long adjustedRtt = latestRtt;
		if (latestRtt >= minRtt + ackDelay) {
			adjustedRtt = latestRtt - ackDelay;
		}
		rttVar = (3 * rttVar + Math.abs(smoothedRtt - adjustedRtt)) / 4;
		smoothedRtt = (7 * smoothedRtt + adjustedRtt) / 8;
	}

	/**
	 * When the first sample was taken, or 0 before any.
	 */
	public long getFirstSampleTime() {
		return firstSampleTime;
	}

	/**
	 * The probe timeout: smoothed RTT, four RTT variations (at least the timer granularity) and the
	 * peer's maximum ack delay.
	 */
	public long getProbeTimeout(long maxAckDelay) {
		return smoothedRtt + Math.max(4 * rttVar, GRANULARITY) + maxAckDelay;
	}
}
