package PriviRel;

/**
 * The point-of-sale session: runs statements through the provider against the gateway.
 */
public class PosSession implements SessionBase {
	private final ConnectionContext connection;

	public PosSession(ConnectionContext connection) {
		this.connection = connection;
	}
}
