/*
 * Checks how ResultSetRegistry numbers and stores statement handles, and how MultiResultSetWrapper
 * walks several result sets as one. The registry hands out ids in turn, wraps them back to 0, and
 * lets a new handle take an id that is still in use. The wrapper chains sets forward and backward,
 * skips empty ones, and refuses reads before the cursor has moved or past the last column.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ResultSetRegistryTest {
	/**
	 * Builds a result set with one VARCHAR column v of width 10, tagged with the given table,
	 * holding one row per value; with no values the set is empty.
	 */
	private static ResultBuilder rows(String table, String... values) {
		Vector<Vector> data = new Vector<Vector>();
		for (String v : values) {
			Vector<Object> row = new Vector<Object>();
			row.add(v);
			data.add(row);
		}
		ColumnInfo[] columns = { new Column("v", Types.VARCHAR, 10, table, 0, false, false) };
		return new ResultBuilder(null, null).load(columns, data);
	}

	@Test
	void handlesAndSetsReadInTurn() throws Exception {
		String sql = "SELECT Name FROM Customers WHERE ID = @id AND City = @city";
		QueryResult result = new QueryResult(SqlStatement.parse(sql).getStatement(), rows("Customers", "x"));
		ResultSetRegistry registry = new ResultSetRegistry();
		// The first handle gets id 1. Its parameters follow their order in the text, so @id is at
		// 0 and @city at 1, and both values start null.
		StatementHandle h = registry.createResultSet(33, sql, result);
		assertEquals(1, h.id);
		assertEquals("@city", h.parameters[1].name);
		assertArrayEquals(new Object[2], h.parameterValues);
		assertEquals("Customers", h.columns[0].table);
		assertSame(h, registry.get(1));
		registry.remove(1);
		assertNull(registry.get(1));

		MultiResultSetWrapper all = new MultiResultSetWrapper();
		all.addResultSet(rows("A", "a1", "a2"));
		all.addResultSet(rows("B"));
		all.addResultSet(rows("C", "c1"));
		assertThrows(SqlException.class, () -> all.addResultSet(null));
		StringBuilder seen = new StringBuilder();
		while (all.next())
			seen.append(all.getObject(0));
		assertEquals("C", all.getColumns()[0].getTableName());
		// After the forward loop the cursor sits past the last row, which still belongs to the
		// third set (hence table C), so previous lands on c1 again; the empty B set is skipped in
		// both directions.
		while (all.previous())
			seen.append(all.getObject(0));
		assertEquals("a1a2c1c1a2a1", seen.toString());
	}

	@Test
	void idsWrapToZeroAndANewHandleReplacesTheOldOne() throws Exception {
		QueryResult none = new QueryResult(SqlStatement.parse("SELECT 1").getStatement(), rows("T"));
		ResultSetRegistry registry = new ResultSetRegistry();
		StatementHandle first = registry.createResultSet(0, "q", none);
		// Ids 2 through 999999 are handed out and freed at once, while the first handle keeps id
		// 1.
		for (long id = 2; id <= 999999; id++)
			registry.remove(registry.createResultSet(0, "q", none).id);
		// After 999999 the counter wraps to 0, and the next id is 1 again, which takes the slot
		// still held by the first handle.
		assertEquals(0, registry.createResultSet(0, "q", none).id);
		assertNotSame(first, registry.createResultSet(0, "q", none));
		assertNotSame(first, registry.get(1));
	}

	@Test
	void wrapperEdges() throws Exception {
		MultiResultSetWrapper empty = new MultiResultSetWrapper();
		assertFalse(empty.next());
		assertEquals(0, empty.getColumns().length);
		assertThrows(SqlException.class, () -> empty.previous());

		MultiResultSetWrapper one = new MultiResultSetWrapper();
		one.addResultSet(rows("A", "a1"));
		SqlException e = assertThrows(SqlException.class, () -> one.getObject(0));
		assertTrue(e.getMessage().startsWith("You must iterate"));
		assertTrue(one.next());
		// Calling previous from the first row returns false and leaves the cursor before it, where
		// a read by position throws; absolute counts from 1 and brings a1 back.
		assertFalse(one.previous());
		assertThrows(SqlException.class, () -> one.getObjectAt(0, 0));
		assertTrue(one.absolute(1));
		assertEquals("a1", one.getObject(0));
		assertThrows(SqlException.class, () -> one.getObject(5));
	}
}
