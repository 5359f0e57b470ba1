package PriviRel;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts of a connection as the privilege tables show them: the connection's user, from any
 * host, with the rights the driver gives it on each schema: reading, and writing unless the
 * connection is read-only.
 */
public class UserCatalog {
	private final ConnectionContext connection;

	public UserCatalog(ConnectionContext connection) {
		this.connection = connection;
	}

	public String getUser() {
		return StringUtil.valueOrDefault(connection.getProperty("user"), "");
	}

	public String getHost() {
		return "%";
	}

	/**
	 * The schemas the user reaches.
	 */
	public List<String> getDatabases() throws Exception {
		List<String> names = new ArrayList<String>();
		for (SchemaInfo s : new SchemaCatalog(connection).getSchemas()) {
			names.add(s.name);
		}
		return names;
	}

	/**
	 * "Y" or "N" for a privilege such as "Select" or "Insert".
	 */
	public String getPrivilege(String privilege) {
		switch (privilege.toLowerCase()) {
		case "select":
			return "Y";
		case "insert": case "update": case "delete":
			return connection.getBooleanProperty("readonly", false) ? "N" : "Y";
		default:
			return "N";
		}
	}
}
