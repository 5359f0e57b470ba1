/*
 * Builds the single row of the User privilege table: host and user from UserCatalog, then one Y/N
 * column per entry of PRIVILEGES.
 */
package PriviRel;

import java.util.List;
import java.util.Map;

/**
 * The privilege table User: the connection's account and its global rights.
 */
public class UserTable extends InfoTable {
	static final String[] PRIVILEGES = { "Select", "Insert", "Update", "Delete", "Create", "Drop", "Grant", "Execute" };

	private final UserCatalog users;

	public UserTable(UserCatalog users, ColumnDefinition[] columns) {
		super(columns);
		this.users = users;
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) {
		Map<String, Object> row = row("Host", users.getHost(), "User", users.getUser());
		for (String p : PRIVILEGES) {
			// Gives, for example, Insert_priv = N on a read-only connection, while Create, Drop,
			// Grant and Execute always get N.
			row.put(p + "_priv", users.getPrivilege(p));
		}
		rows.add(row);
	}
}
