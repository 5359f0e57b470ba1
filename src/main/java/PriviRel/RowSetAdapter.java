package PriviRel;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Turns result columns into the column definitions the system tables are made with, and back.
 */
public class RowSetAdapter {
	/**
	 * Definitions with each column's name, java.sql.Types name and size.
	 */
	public static ColumnDefinition[] toColumns(ColumnInfo[] columns) {
		ColumnDefinition[] result = new ColumnDefinition[columns.length];
		for (int i = 0; i < columns.length; i++) {
			result[i] = new ColumnDefinition();
			result[i].name = columns[i].getColumnName();
			result[i].dataType = JDBCType.valueOf(columns[i].getDataType()).getName();
			result[i].length = String.valueOf(columns[i].getColumnSize());
			result[i].primaryKey = columns[i].isKey();
		}
		return result;
	}

	/**
	 * The result columns of a table made with these definitions.
	 */
	public static ColumnInfo[] toColumnInfo(String table, ColumnDefinition[] columns) {
		String[] specs = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			specs[i] = columns[i].name + ":" + columns[i].dataType;
		}
		return columns(table, specs);
	}

	/**
	 * Result columns of a table given as "Name" or "Name:TYPE" with a java.sql.Types name
	 * (VARCHAR when none is given).
	 */
	public static ColumnInfo[] columns(String table, String... specs) {
		ColumnInfo[] result = new ColumnInfo[specs.length];
		for (int i = 0; i < specs.length; i++) {
			String[] parts = specs[i].split(":");
			int type = parts.length > 1 ? JDBCType.valueOf(parts[1]).getVendorTypeNumber() : Types.VARCHAR;
			result[i] = new ColumnInfoImpl(i, null, null, table, table, parts[0], parts[0], type, 0, type == Types.VARCHAR ? 2000 : 19, 0, 0, false, false, true,
					true, false, false, false, null, null, null);
		}
		return result;
	}

	/**
	 * The properties a column's schema gives it (such as other:xPath), for a column made from it.
	 */
	public static java.util.Hashtable<String, String> getExtendedProperties(ColumnInfo column) {
		return column.getProperties();
	}
}
