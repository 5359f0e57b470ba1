package PriviRel;

/**
 * What a local SQL store's server supports: the statements it runs (null for all), the
 * connection properties that identify its data, and whether sync status needs a connection of
 * its own.
 */
public class ServerContext {
	public String[] supportedStatements;
	public String[] keyColumns;
	public boolean separateStatusConnection;
}
