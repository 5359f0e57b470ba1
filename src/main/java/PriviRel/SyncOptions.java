package PriviRel;

/**
 * Where replication keeps its data and its status, from a connection's settings: CacheDriver and
 * CacheConnection name the cache database, CacheStatusProvider and CacheStatusConnection the
 * status database (SyncStatusStore.create says how empty ones are filled in). Status rows are
 * keyed by the _id column.
 */
public class SyncOptions {
	public String providerName;
	public String connectionString;
	public String statusProviderName;
	public String statusConnectionString;
	public String idColumn = "_id";

	public SyncOptions(ConnectionSettings settings) {
		providerName = settings.getProperty("CacheDriver");
		connectionString = settings.getProperty("CacheConnection");
		statusProviderName = settings.getProperty("CacheStatusProvider");
		statusConnectionString = settings.getProperty("CacheStatusConnection");
	}
}
