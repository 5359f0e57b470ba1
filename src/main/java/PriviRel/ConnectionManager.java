package PriviRel;

import java.util.Hashtable;

/**
 * Finds or builds the context a connection is made on. With UseConnectionPooling on, contexts are
 * kept by their connection text and reused by later connections to the same text.
 */
public class ConnectionManager {
	private static final ConnectionManager instance = new ConnectionManager();
	private final Hashtable<String, ConnectionContext> pooled = new Hashtable<String, ConnectionContext>();

	public static ConnectionManager getInstance() {
		return instance;
	}

	public ConnectionContext findExisting(String connectionText) {
		return pooled.get(connectionText);
	}

	public synchronized Object find(String kind, String connectionText, Hashtable<Object, Object> settings) throws Exception {
		ConnectionContext context = pooled.get(connectionText);
		if (context == null) {
			context = new ConnectionContext(settings);
			if (StringUtil.toBoolean(context.getProperty("useconnectionpooling"), false)) {
				pooled.put(connectionText, context);
			}
		}
		return context;
	}
}
