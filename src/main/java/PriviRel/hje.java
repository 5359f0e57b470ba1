/*
 * Builds a fourteen-column table of view columns, each column declared as a name with an optional
 * :TYPE suffix; fill passes the session, the kind VIEW and the row list to gje.columns, which adds
 * the rows.
 */
package PriviRel;

import java.util.Vector;

/**
 * The sys_viewcolumns system table: the columns of the views.
 */
final class hje extends TableSource {
	hje() {
		super("sys_viewcolumns", "CatalogName", "SchemaName", "TableName", "ColumnName", "DataTypeName", "DataType:INTEGER", "Length:INTEGER", "NumericPrecision:INTEGER", "NumericScale:INTEGER", "IsNullable:BOOLEAN", "Description", "Ordinal:INTEGER", "IsKey:BOOLEAN", "IsReadOnly:BOOLEAN");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		gje.columns(source, "VIEW", rows);
	}
}
