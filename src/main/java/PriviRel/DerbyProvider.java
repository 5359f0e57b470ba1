package PriviRel;

/**
 * Opens contexts on an embedded Apache Derby database through JDBC, keeping the open one for the
 * next caller until it is closed.
 */
public class DerbyProvider {
	private final String url;
	private final ContextCache cache = new ContextCache();

	/** Where Derby's own log goes: nowhere. */
	public static final java.io.OutputStream DISCARD = java.io.OutputStream.nullOutputStream();

	static {
		discardLog();
	}

	/** Derby writes derby.log in the working folder unless told otherwise before it starts. */
	public static void discardLog() {
		if (System.getProperty("derby.stream.error.file") == null && System.getProperty("derby.stream.error.field") == null) {
			System.setProperty("derby.stream.error.field", DerbyProvider.class.getName() + ".DISCARD");
		}
	}

	public DerbyProvider(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public synchronized ParserSessionContext createContext() throws Exception {
		ParserSessionContext context = cache.getContext();
		if (context == null || context.isClosed()) {
			context = new DerbySessionContext(url);
			cache.setContext(context);
		}
		return context;
	}
}
