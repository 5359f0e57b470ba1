/*
 * Fills ROUTINES with one row per procedure whose schema and name match schemaFilter and
 * tableFilter. The matching is done with SchemaCatalog's case-insensitive JDBC patterns, where a
 * null filter matches every procedure.
 */
package PriviRel;

import java.util.List;
import java.util.Map;

/**
 * INFORMATION_SCHEMA.ROUTINES: the stored procedures of the connection.
 */
public class RoutinesTable extends InfoTable {
	private final SchemaCatalog catalog;

	public RoutinesTable(SchemaCatalog catalog, ColumnDefinition[] columns) {
		super(columns);
		this.catalog = catalog;
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) throws Exception {
		for (ProcedureColumnInfo p : catalog.getProcedures(schemaFilter, tableFilter)) {
			// SPECIFIC_NAME repeats the routine name. The type, body, determinism, data access and
			// security columns are the same fixed values on every row and are not read from the
			// source.
			rows.add(row("SPECIFIC_NAME", p.name, "ROUTINE_CATALOG", p.catalog, "ROUTINE_SCHEMA", p.schema, "ROUTINE_NAME", p.name, "ROUTINE_TYPE",
					"PROCEDURE", "ROUTINE_BODY", "EXTERNAL", "IS_DETERMINISTIC", "NO", "SQL_DATA_ACCESS", "MODIFIES SQL DATA", "SECURITY_TYPE", "INVOKER"));
		}
	}
}
