package PriviRel;

/**
 * The schema and object names a query on a system table asks for, learned from its WHERE: each
 * table knows the columns that name them (TABLES its TABLE_SCHEMA and TABLE_NAME, ROUTINES its
 * ROUTINE_SCHEMA and ROUTINE_NAME, ...). Null when the query does not fix them.
 */
public class ObjectNameParts {
	private final String schemaColumn;
	private final String tableColumn;
	private String schema;
	private String table;

	public ObjectNameParts(String systemTable) {
		switch (systemTable.toUpperCase()) {
		case "SCHEMATA":
			schemaColumn = "SCHEMA_NAME";
			tableColumn = null;
			break;
		case "TABLES": case "VIEWS": case "COLUMNS": case "STATISTICS": case "KEY_COLUMN_USAGE": case "TABLE_CONSTRAINTS":
			schemaColumn = "TABLE_SCHEMA";
			tableColumn = "TABLE_NAME";
			break;
		case "ROUTINES":
			schemaColumn = "ROUTINE_SCHEMA";
			tableColumn = "ROUTINE_NAME";
			break;
		case "PARAMETERS":
			schemaColumn = "SPECIFIC_SCHEMA";
			tableColumn = "SPECIFIC_NAME";
			break;
		case "PROC":
			schemaColumn = "db";
			tableColumn = "name";
			break;
		default:
			schemaColumn = null;
			tableColumn = null;
		}
	}

	/**
	 * Takes a column's value from an equality of the query.
	 */
	public void setValue(String column, String value) {
		if (column.equalsIgnoreCase(schemaColumn)) {
			schema = value;
		} else if (column.equalsIgnoreCase(tableColumn)) {
			table = value;
		}
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}
}
