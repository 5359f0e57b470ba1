/*
 * Builds the data-type table from every column of the tables getTables returns; a TreeMap keyed by
 * JDBC type name drops repeats and sorts the rows by name.
 */
package PriviRel;

import java.util.Vector;

/**
 * The sys_datatypes system table: the data types the tables' columns have.
 */
final class sje extends TableSource {
	sje() {
		super("sys_datatypes", "TypeName", "DataType:INTEGER");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		java.util.TreeMap<String, Integer> types = new java.util.TreeMap<String, Integer>();
		for (TableInfo t : source.getTables(null, null, null, null)) {
			for (ColumnInfo c : source.getColumns(t.getCatalog(), t.getSchema(), t.getName(), null)) {
				// Example: two VARCHAR columns and one INTEGER column give two rows, INTEGER then
				// VARCHAR; a code JDBCType does not know throws and ends fill.
				types.put(java.sql.JDBCType.valueOf(c.getDataType()).getName(), c.getDataType());
			}
		}
		for (String name : types.keySet()) {
			rows.add(row(name, types.get(name)));
		}
	}
}
