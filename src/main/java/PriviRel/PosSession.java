package PriviRel;

/**
 * The point-of-sale session: runs statements through the provider against the gateway.
 */
public class PosSession implements ParserSessionContext {
	private final ConnectionContext connection;

	public PosSession(ConnectionContext connection) {
		this.connection = connection;
	}

	/**
	 * The point-of-sale gateway runs no CREATE, so replication status is kept on a connection of
	 * its own; a destination is told apart by the cache properties.
	 */
	@Override
	public ServerContext getServerContext() {
		return new ServerContext(new String[] { "SELECT", "INSERT", "UPDATE", "DELETE" },
				new String[] { "CacheLocation", "CacheDriver", "CacheConnection" }, true);
	}

	@Override
	public java.util.Hashtable getOptions() {
		return new java.util.Hashtable();
	}

	@Override
	public void setMode(int mode) {
	}

	@Override
	public java.util.Hashtable getPropertyTable() {
		return connection.getPropertyTable();
	}
}
