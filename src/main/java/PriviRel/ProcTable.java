/*
 * Fills the proc table's rows. For each procedure the catalog lists under the current schema and
 * table filters, it reads the procedure's parameters and adds one row with fixed routine
 * attributes and a param_list string.
 */
package PriviRel;

import java.sql.JDBCType;
import java.util.List;
import java.util.Map;

/**
 * The privilege table proc: the stored procedures, each with its parameter list.
 */
public class ProcTable extends InfoTable {
	private final SchemaCatalog catalog;

	public ProcTable(SchemaCatalog catalog, ColumnDefinition[] columns) {
		super(columns);
		this.catalog = catalog;
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) throws Exception {
		for (ProcedureColumnInfo p : catalog.getProcedures(schemaFilter, tableFilter)) {
			StringBuilder params = new StringBuilder();
			for (FunctionInfo f : catalog.getParameters(p)) {
				// Builds text such as "IN a integer, OUT b varchar". A null direction counts as
				// IN, and the JDBC type number becomes its lower-case name. For example, name a,
				// no direction and type 4 give "IN a integer".
				params.append(params.length() > 0 ? ", " : "").append(StringUtil.valueOrDefault(f.direction, "IN").toUpperCase()).append(' ').append(f.name)
						.append(' ').append(JDBCType.valueOf(f.dataType).getName().toLowerCase());
			}
			// Every attribute other than db, name, specific_name and param_list is the same
			// constant in every row.
			rows.add(row("db", p.schema, "name", p.name, "type", "PROCEDURE", "specific_name", p.name, "language", "SQL", "sql_data_access",
					"MODIFIES_SQL_DATA", "is_deterministic", "NO", "security_type", "INVOKER", "param_list", params.toString()));
		}
	}
}
