/*
 * Gives one row for each table the catalog returns for the schema and table filters, passing no
 * type, with every row carrying the same collation name.
 */
package PriviRel;

import java.util.List;
import java.util.Map;

/**
 * INFORMATION_SCHEMA.TABLES: the tables and views of the connection.
 */
public class TablesTable extends InfoTable {
	private final SchemaCatalog catalog;

	public TablesTable(SchemaCatalog catalog, ColumnDefinition[] columns) {
		super(columns);
		this.catalog = catalog;
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) throws Exception {
		for (TableInfo t : catalog.getTables(schemaFilter, tableFilter, null)) {
			// TABLE_TYPE goes through tableType, so the row shows the mapped form and not the
			// source's own type text.
			rows.add(row("TABLE_CATALOG", t.getCatalog(), "TABLE_SCHEMA", t.getSchema(), "TABLE_NAME", t.getName(), "TABLE_TYPE", tableType(t.getType()),
					"TABLE_COLLATION", CollationsTable.NAME, "TABLE_COMMENT", t.getDescription()));
		}
	}
}
