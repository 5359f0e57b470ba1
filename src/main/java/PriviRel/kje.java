/*
 * Builds the key-column table from the tables getTables returns for null filters: each table's
 * primary-key columns come first, marked IsKey with null references, then its foreign-key columns
 * with their referenced table and column.
 */
package PriviRel;

import java.util.Vector;

/**
 * The sys_keycolumns system table: the key columns of the tables, primary and foreign.
 */
final class kje extends TableSource {
	kje() {
		super("sys_keycolumns", "CatalogName", "SchemaName", "TableName", "ColumnName", "IsKey:BOOLEAN", "IsForeignKey:BOOLEAN", "ReferencedTableName", "ReferencedColumnName");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		for (TableInfo t : source.getTables(null, null, null, null)) {
			for (PrimaryKeyInfo k : source.getPrimaryKeys(t.getCatalog(), t.getSchema(), t.getName())) {
				rows.add(row(k.catalog, k.schema, k.table, k.column, true, false, null, null));
			}
			// A column that is both a key and a foreign key yields two rows, one from each loop.
			for (IndexInfo k : source.getForeignKeys(t.getCatalog(), t.getSchema(), t.getName(), 0)) {
				rows.add(row(k.catalog, k.schema, k.table, k.column, false, true, k.referencedTable, k.referencedColumn));
			}
		}
	}
}
