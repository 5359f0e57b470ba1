package PriviRel;

/**
 * What a session's server allows and how it is told apart: the statements it runs (null for all),
 * the names of the properties that identify it as a destination (null for none), and whether the
 * replication status must be kept on a connection of its own.
 */
public class ServerContext {
	public String[] supportedStatements;
	public String[] keyColumns;
	public boolean separateStatusConnection;

	public ServerContext(String[] supportedStatements, String[] keyColumns, boolean separateStatusConnection) {
		this.supportedStatements = supportedStatements;
		this.keyColumns = keyColumns;
		this.separateStatusConnection = separateStatusConnection;
	}
}
