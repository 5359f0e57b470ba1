/*
 * Reads INFORMATION_SCHEMA and the mysql-style privilege tables through a connection from
 * MetaQueriesTest. The tests check row counts, chosen cells and how WHERE filters apply across
 * joins. They also check DatabaseMetaData pattern lookups, empty system tables and the error for a
 * system table that does not exist. Expected values follow the schema of the source behind that
 * connection: seven tables and 70 columns.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * INFORMATION_SCHEMA and the privilege tables, answered by the connection's system connection.
 */
class InformationSchemaTest {
	/**
	 * Reads only the result set's metadata, not its rows, so it works for tables that return no
	 * rows. try-with-resources closes the result set and the statement in either case.
	 */
	static int columnCount(Connection c, String sql) throws SQLException {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.getMetaData().getColumnCount();
		}
	}

	@Test
	void informationSchemaAndPrivilegeTablesGiveTheirRows() throws Exception {
		String[] tables = { "SCHEMATA", "TABLES", "VIEWS", "COLUMNS", "STATISTICS", "ROUTINES", "PARAMETERS", "KEY_COLUMN_USAGE", "TABLE_CONSTRAINTS",
				"TRIGGERS", "REFERENTIAL_CONSTRAINTS", "CHARACTER_SETS", "COLLATIONS", "User", "db", "tables_priv", "columns_priv", "procs_priv", "proc" };
		// rows[i] is the expected row count for tables[i], so both arrays must stay in the same
		// order and the same length.
		int[] rows = { 1, 7, 0, 70, 10, 0, 0, 13, 10, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0 };
		try (Connection c = MetaQueriesTest.connect()) {
			for (int i = 0; i < tables.length; i++) {
				assertEquals(rows[i], MetaQueriesTest.column(c, "SELECT * FROM INFORMATION_SCHEMA." + tables[i]).size(), tables[i]);
			}
			assertEquals(List.of("QuickBooksPOS"), MetaQueriesTest.column(c, "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA"));
			// || concatenates strings. The first column of Customers is ListID varchar(50), the
			// primary key.
			assertEquals(List.of("ListID:varchar(50):PRI"), MetaQueriesTest.column(c, "SELECT COLUMN_NAME || ':' || COLUMN_TYPE || ':' || COLUMN_KEY "
					+ "FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Customers' AND ORDINAL_POSITION = 1"));
			// Excluding PRIMARY leaves the foreign key, which points to SalesReceipts.TxnID.
			assertEquals(List.of("SalesReceipts.TxnID"), MetaQueriesTest.column(c, "SELECT REFERENCED_TABLE_NAME || '.' || REFERENCED_COLUMN_NAME "
					+ "FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE TABLE_NAME = 'SalesReceiptItems' AND CONSTRAINT_NAME <> 'PRIMARY'"));
			// A single grant row: host %, database QuickBooksPOS, user admin, with SELECT allowed.
			assertEquals(List.of("%:QuickBooksPOS:admin:Y"), MetaQueriesTest.column(c, "SELECT Host || ':' || Db || ':' || User || ':' || Select_priv FROM mysql.db"));
		}
	}

	@Test
	void filtersFromTheWhereNarrowOnlyTheirOwnTable() throws Exception {
		try (Connection c = MetaQueriesTest.connect()) {
			// OR fixes no name; a joined query gives each system table its own rows.
			assertEquals(2, MetaQueriesTest.column(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES "
					+ "WHERE TABLE_NAME = 'Customers' OR TABLE_NAME = 'DataExtDef'").size());
			// The CONSTRAINT_TYPE filter narrows only TABLE_CONSTRAINTS, and the join then keeps
			// the three tables that have a foreign key.
			assertEquals(List.of("CustomerShipAddresses", "PriceDiscountItems", "SalesReceiptItems"), MetaQueriesTest.column(c, "SELECT t.TABLE_NAME "
					+ "FROM INFORMATION_SCHEMA.TABLES t JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS k ON k.TABLE_NAME = t.TABLE_NAME "
					+ "WHERE k.CONSTRAINT_TYPE = 'FOREIGN KEY' ORDER BY t.TABLE_NAME"));
		}
	}

	@Test
	void databaseMetaDataListsTablesAndColumnsByPattern() throws Exception {
		try (Connection c = MetaQueriesTest.connect()) {
			List<String> names = new ArrayList<String>();
			// "sales%" matches SalesReceipts, so the pattern ignores case. The expected order puts
			// SalesReceipts before SalesReceiptItems, which is not sorted by name.
			try (ResultSet rs = c.getMetaData().getTables(null, null, "sales%", new String[] { "TABLE" })) {
				while (rs.next()) {
					names.add(rs.getString("TABLE_NAME"));
				}
			}
			assertEquals(List.of("SalesReceipts", "SalesReceiptItems"), names);
			names.clear();
			// In JDBC patterns _ matches one character, so "Item_%" finds columns 3 to 5 of
			// PriceDiscountItems.
			try (ResultSet rs = c.getMetaData().getColumns(null, "QuickBooksPOS", "PriceDiscountItems", "Item_%")) {
				while (rs.next()) {
					names.add(rs.getString("COLUMN_NAME") + " " + rs.getInt("ORDINAL_POSITION") + " " + rs.getString("TYPE_NAME"));
				}
			}
			assertEquals(List.of("ItemListID 3 VARCHAR", "ItemUnitOfMeasure 4 VARCHAR", "ItemDiscountPercent 5 DECIMAL"), names);
			// A catalog other than the table's own gives nothing.
			assertFalse(c.getMetaData().getTables("NoSuchCatalog", null, "Customers", null).next());
			assertFalse(c.getMetaData().getColumns("NoSuchCatalog", null, "Customers", "ListID").next());
			ResultSet rs = c.getMetaData().getTables(null, null, "Customers", null);
			rs.next();
			// The catalog that getTables reports for Customers does match, unlike the made-up one
			// above.
			assertTrue(c.getMetaData().getColumns(rs.getString("TABLE_CAT"), null, "Customers", "ListID").next());
		}
	}

	@Test
	void systemTablesWithoutSourceRowsAndUnknownOnes() throws Exception {
		try (Connection c = MetaQueriesTest.connect()) {
			assertEquals(List.of(), MetaQueriesTest.column(c, "SELECT TRIGGER_NAME FROM INFORMATION_SCHEMA.TRIGGERS"));
			// The table is empty but still reports its 12 columns, and the lowercase schema and
			// table names resolve.
			assertEquals(12, columnCount(c, "SELECT * FROM information_schema.triggers"));
			assertEquals(List.of("utf8mb4_general_ci"), MetaQueriesTest.column(c, "SELECT DEFAULT_COLLATE_NAME FROM INFORMATION_SCHEMA.CHARACTER_SETS"));
			// A privilege table alone or in the schema mysql.
			assertEquals(List.of("admin"), MetaQueriesTest.column(c, "SELECT User FROM User WHERE Select_priv = 'Y' AND Create_priv = 'N'"));
			assertEquals(List.of(), MetaQueriesTest.column(c, "SELECT * FROM mysql.procs_priv"));
			SQLException e = assertThrows(SQLException.class, () -> MetaQueriesTest.column(c, "SELECT * FROM INFORMATION_SCHEMA.ENGINES"));
			// The message quotes the statement with each name in brackets.
			assertEquals("The SQL statement 'SELECT * FROM [INFORMATION_SCHEMA].[ENGINES]' is not supported.", e.getMessage());
		}
	}
}
