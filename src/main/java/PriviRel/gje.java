/*
 * Fills sys_tablecolumns with one row per column of each TABLE-type table; the static columns
 * helper does the work, taking the table type as a parameter so the same rows can be built for
 * views.
 */
package PriviRel;

import java.util.Vector;

/**
 * The sys_tablecolumns system table: the columns of the tables.
 */
final class gje extends TableSource {
	gje() {
		super("sys_tablecolumns", "CatalogName", "SchemaName", "TableName", "ColumnName", "DataTypeName", "DataType:INTEGER", "Length:INTEGER", "NumericPrecision:INTEGER", "NumericScale:INTEGER", "IsNullable:BOOLEAN", "Description", "Ordinal:INTEGER", "IsKey:BOOLEAN", "IsReadOnly:BOOLEAN");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		columns(source, "TABLE", rows);
	}

	/**
	 * The columns of each table of a type, "TABLE" or "VIEW".
	 */
	static void columns(SessionBase source, String type, Vector<Vector> rows) throws Exception {
		for (TableInfo t : source.getTables(null, null, null, new String[] { type })) {
			for (ColumnInfo c : source.getColumns(t.getCatalog(), t.getSchema(), t.getName(), null)) {
				// DataTypeName is the JDBCType name of the numeric code (4 gives INTEGER);
				// JDBCType.valueOf throws IllegalArgumentException on an unknown code, which ends
				// the fill.
				rows.add(row(t.getCatalog(), t.getSchema(), t.getName(), c.getColumnName(), java.sql.JDBCType.valueOf(c.getDataType()).getName(),
						c.getDataType(), c.getColumnSize(), c.getPrecision(), c.getScale(), c.isNullable(), c.getDescription(), c.getOrdinal(),
						c.isKey(), c.isReadOnly()));
			}
		}
	}
}
