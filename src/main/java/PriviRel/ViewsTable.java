/*
 * Lists as INFORMATION_SCHEMA.VIEWS rows each view the SchemaCatalog returns for the inherited
 * schema and table filters.
 */
package PriviRel;

import java.util.List;
import java.util.Map;

/**
 * INFORMATION_SCHEMA.VIEWS: the views of the connection.
 */
public class ViewsTable extends InfoTable {
	private final SchemaCatalog catalog;

	public ViewsTable(SchemaCatalog catalog, ColumnDefinition[] columns) {
		super(columns);
		this.catalog = catalog;
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) throws Exception {
		for (TableInfo t : catalog.getTables(schemaFilter, tableFilter, "VIEW")) {
			// Only catalog, schema and name come from the view; CHECK_OPTION and IS_UPDATABLE are
			// the constants NONE and NO for every row.
			rows.add(row("TABLE_CATALOG", t.getCatalog(), "TABLE_SCHEMA", t.getSchema(), "TABLE_NAME", t.getName(), "CHECK_OPTION", "NONE",
					"IS_UPDATABLE", "NO"));
		}
	}
}
