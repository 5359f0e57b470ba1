package PriviRel;

import java.util.List;
import java.util.Map;

/**
 * INFORMATION_SCHEMA.KEY_COLUMN_USAGE: the columns of the tables' primary keys (constraint
 * PRIMARY) and foreign keys, with the columns those reference.
 */
public class KeyColumnUsageTable extends InfoTable {
	private final SchemaCatalog catalog;

	public KeyColumnUsageTable(SchemaCatalog catalog, ColumnDefinition[] columns) {
		super(columns);
		this.catalog = catalog;
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) throws Exception {
		for (TableInfo t : catalog.getTables(schemaFilter, tableFilter, "TABLE")) {
			for (PrimaryKeyInfo k : catalog.getPrimaryKeys(t)) {
				rows.add(row("CONSTRAINT_CATALOG", t.getCatalog(), "CONSTRAINT_SCHEMA", t.getSchema(), "CONSTRAINT_NAME", "PRIMARY", "TABLE_CATALOG",
						t.getCatalog(), "TABLE_SCHEMA", t.getSchema(), "TABLE_NAME", t.getName(), "COLUMN_NAME", k.column, "ORDINAL_POSITION", k.sequence));
			}
			for (IndexInfo k : catalog.getForeignKeys(t)) {
				rows.add(row("CONSTRAINT_CATALOG", t.getCatalog(), "CONSTRAINT_SCHEMA", t.getSchema(), "CONSTRAINT_NAME", k.name, "TABLE_CATALOG",
						t.getCatalog(), "TABLE_SCHEMA", t.getSchema(), "TABLE_NAME", t.getName(), "COLUMN_NAME", k.column, "ORDINAL_POSITION", k.sequence,
						"POSITION_IN_UNIQUE_CONSTRAINT", k.sequence, "REFERENCED_TABLE_SCHEMA", t.getSchema(), "REFERENCED_TABLE_NAME", k.referencedTable,
						"REFERENCED_COLUMN_NAME", k.referencedColumn));
			}
		}
	}
}
