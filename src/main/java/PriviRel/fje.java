/*
 * Fills sys_views with one row per table that getTables returns when limited to the VIEW type;
 * unlike sys_tables it has no TableType column.
 */
package PriviRel;

import java.util.Vector;

/**
 * The sys_views system table: the views.
 */
final class fje extends TableSource {
	fje() {
		super("sys_views", "CatalogName", "SchemaName", "TableName", "Description");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		for (TableInfo t : source.getTables(null, null, null, new String[] { "VIEW" })) {
			rows.add(row(t.getCatalog(), t.getSchema(), t.getName(), t.getDescription()));
		}
	}
}
