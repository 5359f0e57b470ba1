package PriviRel;

import java.util.Hashtable;

/**
 * Carries columns of one row source over to another.
 */
public class RowSetAdapter {
	/**
	 * The properties a column's schema gives it (such as other:xPath), for a column made from it.
	 */
	public static Hashtable<String, String> getExtendedProperties(ColumnInfo column) {
		return column.getProperties();
	}
}
