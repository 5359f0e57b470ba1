/*
 * Fills sys_tables with one row per table that getTables returns with all four filter arguments
 * null, giving its catalog, schema, name, type and description.
 */
package PriviRel;

import java.util.Vector;

/**
 * The sys_tables system table: the tables and views.
 */
final class eje extends TableSource {
	eje() {
		super("sys_tables", "CatalogName", "SchemaName", "TableName", "TableType", "Description");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		for (TableInfo t : source.getTables(null, null, null, null)) {
			rows.add(row(t.getCatalog(), t.getSchema(), t.getName(), t.getType(), t.getDescription()));
		}
	}
}
