/*
 * Gives one row for each table of type TABLE that passes the schema and table filters and has a
 * primary key, plus one row for each distinct foreign-key name on such a table. The keys come from
 * the shared catalog.
 */
package PriviRel;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * INFORMATION_SCHEMA.TABLE_CONSTRAINTS: each table's primary key (PRIMARY) and foreign keys.
 */
public class TableConstraintsTable extends InfoTable {
	private final SchemaCatalog catalog;

	public TableConstraintsTable(SchemaCatalog catalog, ColumnDefinition[] columns) {
		super(columns);
		this.catalog = catalog;
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) throws Exception {
		for (TableInfo t : catalog.getTables(schemaFilter, tableFilter, "TABLE")) {
			// The primary key's row is always named PRIMARY, whatever name the key itself has.
			if (catalog.getPrimaryKeys(t).length > 0) {
				rows.add(constraint(t, "PRIMARY", "PRIMARY KEY"));
			}
			// Foreign-key entries that share a name become one row: two entries named fk_a give a
			// single FOREIGN KEY row. The linked set keeps the order in which names are first
			// seen.
			Set<String> foreign = new LinkedHashSet<String>();
			for (IndexInfo k : catalog.getForeignKeys(t)) {
				foreign.add(k.name);
			}
			for (String name : foreign) {
				rows.add(constraint(t, name, "FOREIGN KEY"));
			}
		}
	}

	private static Map<String, Object> constraint(TableInfo t, String name, String type) {
		return row("CONSTRAINT_CATALOG", t.getCatalog(), "CONSTRAINT_SCHEMA", t.getSchema(), "CONSTRAINT_NAME", name, "TABLE_SCHEMA", t.getSchema(),
				"TABLE_NAME", t.getName(), "CONSTRAINT_TYPE", type);
	}
}
