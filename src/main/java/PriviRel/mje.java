/*
 * Builds a three-column procedure table, one row of catalog, schema and name for each entry
 * getProcedures returns with all filters null.
 */
package PriviRel;

import java.util.Vector;

/**
 * The sys_procedures system table: the stored procedures.
 */
final class mje extends TableSource {
	mje() {
		super("sys_procedures", "CatalogName", "SchemaName", "ProcedureName");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		for (ProcedureColumnInfo p : source.getProcedures(null, null, null)) {
			rows.add(row(p.catalog, p.schema, p.name));
		}
	}
}
