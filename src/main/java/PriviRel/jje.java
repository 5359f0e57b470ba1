package PriviRel;

import java.util.Vector;

/**
 * The sys_foreignkeys system table: the foreign key columns of the tables.
 */
final class jje extends TableSource {
	jje() {
		super("sys_foreignkeys", "CatalogName", "SchemaName", "TableName", "ColumnName", "PrimaryKeyTable", "PrimaryKeyColumn", "KeySeq:INTEGER", "ForeignKeyName",
				"ForeignKeyType", "ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		for (TableInfo t : source.getTables(null, null, null, null)) {
			for (IndexInfo k : source.getForeignKeys(t.getCatalog(), t.getSchema(), t.getName(), 0)) {
				// The keys a table imports; the referenced table is of the same catalog and schema.
				rows.add(row(k.catalog, k.schema, k.table, k.column, k.referencedTable, k.referencedColumn, k.sequence, k.name,
						"FOREIGNKEY_TYPE_IMPORT", k.catalog, k.schema, k.referencedTable, k.referencedColumn));
			}
		}
	}
}
