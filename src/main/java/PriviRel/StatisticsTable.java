/*
 * Builds one STATISTICS row per index column for each table of type TABLE that matches the schema
 * and table filters, numbering each index's columns from 1 in the order the catalog returns them.
 */
package PriviRel;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * INFORMATION_SCHEMA.STATISTICS: the indexes of the connection's tables, one row per column in
 * its place in the index.
 */
public class StatisticsTable extends InfoTable {
	private final SchemaCatalog catalog;

	public StatisticsTable(SchemaCatalog catalog, ColumnDefinition[] columns) {
		super(columns);
		this.catalog = catalog;
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) throws Exception {
		for (TableInfo t : catalog.getTables(schemaFilter, tableFilter, "TABLE")) {
			Hashtable<String, Integer> places = new Hashtable<String, Integer>();
			for (ProcedureInfo i : catalog.getIndexes(t)) {
				// merge counts the entries seen per index name: IX, IX, PK gives 1, 2, 1. The map
				// is new for each table, so numbering restarts per table.
				int place = places.merge(i.name, 1, Integer::sum);
				rows.add(index(t, i.name, !i.unique, place, i.column));
			}
		}
	}

	private static Map<String, Object> index(TableInfo t, String name, boolean nonUnique, int place, String column) {
		return row("TABLE_CATALOG", t.getCatalog(), "TABLE_SCHEMA", t.getSchema(), "TABLE_NAME", t.getName(), "NON_UNIQUE", nonUnique ? 1 : 0,
				"INDEX_SCHEMA", t.getSchema(), "INDEX_NAME", name, "SEQ_IN_INDEX", place, "COLUMN_NAME", column, "COLLATION", "A");
	}
}
