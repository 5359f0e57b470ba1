/*
 * Builds the primary-key table by walking each table getTables returns for null filters and then
 * that table's primary-key columns, adding one six-value row per key column in the declared column
 * order.
 */
package PriviRel;

import java.util.Vector;

/**
 * The sys_primarykeys system table: the primary key columns of the tables.
 */
final class ije extends TableSource {
	ije() {
		super("sys_primarykeys", "CatalogName", "SchemaName", "TableName", "ColumnName", "KeySeq:INTEGER", "KeyName");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		for (TableInfo t : source.getTables(null, null, null, null)) {
			for (PrimaryKeyInfo k : source.getPrimaryKeys(t.getCatalog(), t.getSchema(), t.getName())) {
				rows.add(row(k.catalog, k.schema, k.table, k.column, k.sequence, k.name));
			}
		}
	}
}
