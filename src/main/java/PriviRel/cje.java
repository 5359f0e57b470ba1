package PriviRel;

import java.util.Vector;

/**
 * The sys_catalogs system table: the catalogs of the connection's source.
 */
final class cje extends TableSource {
	cje() {
		super("sys_catalogs", "CatalogName");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		for (CatalogInfo c : source.getAllSchemas()) {
			rows.add(row(c.name));
		}
	}
}
