/*
 * Tests which sync columns CdataSyncResultSet appends after a source's own columns for each pair
 * of constructor flags, where the version value comes from, and the types of the appended columns.
 * A one-row VARCHAR source whose values echo their column names lets each expected string show
 * which column every value was copied from.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The sync columns CdataSyncResultSet adds to a row source in its three modes.
 */
class CdataSyncResultSetTest {
	/**
	 * Each value is the column name lower-cased plus -value, so Id gives id-value, and a copied
	 * value names its source column.
	 */
	static RowSource source(String... names) {
		ColumnInfo[] columns = new ColumnInfo[names.length];
		Vector<Object> row = new Vector<Object>();
		for (int i = 0; i < names.length; i++) {
			columns[i] = new Column(names[i], Types.VARCHAR, 10);
			row.add(names[i].toLowerCase() + "-value");
		}
		Vector<Vector> rows = new Vector<Vector>();
		rows.add(row);
		return new ResultBuilder(null, null).load(columns, rows);
	}

	/** Each column as name=value of the first row. */
	static String read(RowSource rs) throws Exception {
		ColumnInfo[] columns = rs.getColumns();
		assertTrue(rs.next());
		String[] cells = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			cells[i] = columns[i].getColumnName() + "=" + rs.getValue(i);
		}
		return String.join(" ", cells);
	}

	@Test
	void addsSyncColumnsAsEachModeSays() throws Exception {
		// Position feeds _cdatasync_version here; when both columns are appended, end comes before
		// version, and end is null in each case shown.
		String[] names = { "Id", "_cdatasync_operation", "Position" };
		assertEquals("Id=id-value _cdatasync_operation=_cdatasync_operation-value Position=position-value _cdatasync_end=null",
				read(new CdataSyncResultSet(source(names), false, false)));
		assertEquals("Id=id-value _cdatasync_operation=_cdatasync_operation-value Position=position-value _cdatasync_end=null _cdatasync_version=position-value",
				read(new CdataSyncResultSet(source(names), true, false)));
		assertEquals("Id=id-value _cdatasync_operation=_cdatasync_operation-value Position=position-value _cdatasync_version=position-value",
				read(new CdataSyncResultSet(source(names), false, true)));
	}

	@Test
	void versionComesFromVersionColumnOrElseIsNull() throws Exception {
		CdataSyncResultSet withVersion = new CdataSyncResultSet(source("_cdatasync_operation", "Id", "VERSION"), false, true);
		assertTrue(read(withVersion).endsWith("_cdatasync_version=version-value"));
		CdataSyncResultSet without = new CdataSyncResultSet(source("_cdatasync_operation", "Id"), false, true);
		assertTrue(read(without).endsWith("_cdatasync_version=null"));
		ColumnInfo[] columns = without.getColumns();
		// columns[2] is the appended version column: with no source column to copy it is VARCHAR
		// of size 100, not the size 10 the source gives its own columns.
		assertEquals(Arrays.asList(Types.VARCHAR, 100), Arrays.asList(columns[2].getDataType(), columns[2].getColumnSize()));
		// Index 1 follows the single Id column, so it is the appended end column, typed TIMESTAMP.
		ColumnInfo end = new CdataSyncResultSet(source("Id"), false, false).getColumns()[1];
		assertEquals(Types.TIMESTAMP, end.getDataType());
	}
}
