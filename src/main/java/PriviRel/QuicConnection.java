package PriviRel;

import java.util.function.Consumer;

/**
 * The QUIC connection state its congestion controller reads: the RTT estimates, the peer's transport
 * parameters, whether sending is held back by the application rather than the window, and the log.
 */
class QuicConnection {
	private final RttStats rttStats = new RttStats();
	private final TransportParameters transportParameters = new TransportParameters();
	private final Consumer<String> logger;
	/**
	 * True while the application has less to send than the congestion window allows.
	 */
	boolean appLimited;
	/**
	 * How many times the congestion controller has cut its window.
	 */
	int congestionSignals;

	/**
	 * logger receives the log lines, or is null for no log.
	 */
	public QuicConnection(Consumer<String> logger) {
		this.logger = logger;
	}

	public RttStats getRttStats() {
		return rttStats;
	}

	public TransportParameters getTransportParameters() {
		return transportParameters;
	}

	public boolean isAppLimited() {
		return appLimited;
	}

	public boolean isLoggingEnabled() {
		return logger != null;
	}

	public void log(String msg) {
		logger.accept(msg);
	}

	public void signalCongestion() {
		congestionSignals++;
	}
}
