/*
 * Fills the db table with one row per database the user catalog lists, each holding the catalog's
 * host and user.
 */
package PriviRel;

import java.util.List;
import java.util.Map;

/**
 * The privilege table db: the connection's account's rights on each schema.
 */
public class DbTable extends InfoTable {
	private final UserCatalog users;

	public DbTable(UserCatalog users, ColumnDefinition[] columns) {
		super(columns);
		this.users = users;
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) throws Exception {
		for (String db : users.getDatabases()) {
			Map<String, Object> row = row("Host", users.getHost(), "Db", db, "User", users.getUser());
			// Each privilege column is the privilege name plus "_priv"; all rows get the same
			// values, since getPrivilege is not given the database.
			for (String p : UserTable.PRIVILEGES) {
				row.put(p + "_priv", users.getPrivilege(p));
			}
			rows.add(row);
		}
	}
}
