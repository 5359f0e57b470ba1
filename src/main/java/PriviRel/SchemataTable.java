/*
 * Fills SCHEMATA from SchemaCatalog.getSchemas, which queries one null catalog when the source
 * lists none.
 */
package PriviRel;

import java.util.List;
import java.util.Map;

/**
 * INFORMATION_SCHEMA.SCHEMATA: one row per schema of the connection's catalog.
 */
public class SchemataTable extends InfoTable {
	private final SchemaCatalog catalog;

	public SchemataTable(SchemaCatalog catalog, ColumnDefinition[] columns) {
		super(columns);
		this.catalog = catalog;
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) throws Exception {
		for (SchemaInfo s : catalog.getSchemas()) {
			// Every row names the same default character set and collation,
			// CharacterSetsTable.NAME and CollationsTable.NAME.
			rows.add(row("CATALOG_NAME", s.catalog, "SCHEMA_NAME", s.name, "DEFAULT_CHARACTER_SET_NAME", CharacterSetsTable.NAME,
					"DEFAULT_COLLATION_NAME", CollationsTable.NAME));
		}
	}
}
