/*
 * Builds the index table with one row per entry getIndexes returns for each table from getTables
 * with null filters, copying catalog, schema, table, index name, column and the unique flag.
 */
package PriviRel;

import java.util.Vector;

/**
 * The sys_indexes system table: the indexes of the tables.
 */
final class lje extends TableSource {
	lje() {
		super("sys_indexes", "CatalogName", "SchemaName", "TableName", "IndexName", "ColumnName", "IsUnique:BOOLEAN");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		for (TableInfo t : source.getTables(null, null, null, null)) {
			for (ProcedureInfo i : source.getIndexes(t.getCatalog(), t.getSchema(), t.getName())) {
				rows.add(row(i.catalog, i.schema, i.table, i.name, i.column, i.unique));
			}
		}
	}
}
