/*
 * Builds the PARAMETERS rows by walking the catalog's procedures, narrowed by the inherited schema
 * and table filters, and adding one row for each parameter of each procedure.
 */
package PriviRel;

import java.sql.JDBCType;
import java.util.List;
import java.util.Map;

/**
 * INFORMATION_SCHEMA.PARAMETERS: the parameters of the connection's stored procedures.
 */
public class ParametersTable extends InfoTable {
	private final SchemaCatalog catalog;

	public ParametersTable(SchemaCatalog catalog, ColumnDefinition[] columns) {
		super(columns);
		this.catalog = catalog;
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) throws Exception {
		for (ProcedureColumnInfo p : catalog.getProcedures(schemaFilter, tableFilter)) {
			for (FunctionInfo f : catalog.getParameters(p)) {
				// A parameter with no direction counts as IN; DATA_TYPE is the lowercased JDBCType
				// name of the java.sql.Types code, so 4 gives "integer", and JDBCType.valueOf
				// throws on an unknown code.
				rows.add(row("SPECIFIC_CATALOG", p.catalog, "SPECIFIC_SCHEMA", p.schema, "SPECIFIC_NAME", p.name, "ORDINAL_POSITION", f.ordinal,
						"PARAMETER_MODE", StringUtil.valueOrDefault(f.direction, "IN").toUpperCase(), "PARAMETER_NAME", f.name, "DATA_TYPE",
						JDBCType.valueOf(f.dataType).getName().toLowerCase(), "ROUTINE_TYPE", "PROCEDURE"));
			}
		}
	}
}
