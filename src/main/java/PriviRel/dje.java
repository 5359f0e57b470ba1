package PriviRel;

import java.util.Vector;

/**
 * The sys_schemas system table: the schemas of each catalog.
 */
final class dje extends TableSource {
	dje() {
		super("sys_schemas", "CatalogName", "SchemaName");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		for (CatalogInfo c : source.getAllSchemas()) {
			for (SchemaInfo s : source.getSchema(c.name)) {
				rows.add(row(s.catalog, s.name));
			}
		}
	}
}
