package PriviRel;

/**
 * A connection's local SQL store: an Apache Derby database at a path ("memory:name" keeps it in
 * memory for the life of the JVM), and the provider that opens contexts on it.
 */
public class LocalStorage {
	private final String path;
	private final DerbyProvider provider;

	public LocalStorage(String path) {
		this.path = path;
		this.provider = new DerbyProvider("jdbc:derby:" + path + ";create=true");
	}

	public String getPath() {
		return path;
	}

	public DerbyProvider getProvider() {
		return provider;
	}
}
