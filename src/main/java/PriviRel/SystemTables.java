package PriviRel;

/**
 * The system schema, "sys", whose tables are the sys_ tables registered on each connection.
 */
public class SystemTables {
	public static final String SCHEMA = "sys";

	public static boolean isSystemSchema(String schema) {
		return SCHEMA.equalsIgnoreCase(schema);
	}

	/**
	 * The table that lists the system schema's tables.
	 */
	public static TableSource getSchemaTable() {
		return new eje();
	}
}
