/*
 * Checks the driver's asys_ meta tables through plain SQL on a JDBC connection. It covers the list
 * of tables, the column order of one table, its key constraints, the foreign-key pairs and an
 * empty procedure list. It then checks how the store behind those tables reacts to a row written
 * into it directly and to a query that fails. No gateway process is started here, and every query
 * goes through the column helper, which keeps only the first value of each row.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Meta queries on the asys_ tables, answered from the local store the meta statement builds.
 */
class MetaQueriesTest {
	/**
	 * Every test opens its own connection with these fixed settings and closes it through
	 * try-with-resources.
	 */
	static Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:quickbookspos:URL=http://localhost:1;User=admin;Password=secret");
	}

	/**
	 * Reads each row's first column as text, in result order. List assertions therefore depend on
	 * the ORDER BY in the query, and an empty result gives an empty list.
	 */
	static List<String> column(Connection c, String sql) throws SQLException {
		List<String> values = new ArrayList<String>();
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		}
		return values;
	}

	@Test
	void metaTablesGiveTheSevenTablesTheirColumnsAndKeys() throws Exception {
		try (Connection c = connect()) {
			assertEquals(List.of("CustomerShipAddresses", "Customers", "DataExtDef", "PriceDiscountItems", "PriceDiscounts", "SalesReceiptItems", "SalesReceipts"),
					column(c, "SELECT TableName FROM asys_tables ORDER BY TableName"));
			List<String> columns = column(c, "SELECT c.ColumnName FROM asys_tablecolumns c JOIN asys_tables t ON c.ParentId = t.Id "
					+ "WHERE t.TableName = 'SalesReceiptItems' ORDER BY c.Ordinal");
			assertEquals(List.of("ID", "TxnID"), columns.subList(0, 2));
			assertEquals(9, columns.size());
			// A two-column key is one constraint with two column rows. The sorted list therefore
			// shows PRIMARY KEY twice, for ItemTxnLineID and TxnID, beside the single FOREIGN KEY
			// on TxnID.
			assertEquals(List.of("FOREIGN KEY TxnID", "PRIMARY KEY ItemTxnLineID", "PRIMARY KEY TxnID"),
					column(c, "SELECT k.ConstraintType || ' ' || tc.ColumnName FROM asys_constraints k JOIN asys_constraintcolumns kc ON kc.ConstraintId = k.Id "
							+ "JOIN asys_tablecolumns tc ON tc.Id = kc.ColumnId JOIN asys_tables t ON t.Id = k.TableName "
							+ "WHERE t.TableName = 'SalesReceiptItems' ORDER BY 1"));
			// Each row pairs a child table's column with the parent column it refers to; there are
			// exactly three such pairs.
			assertEquals(List.of("CustomerShipAddresses.ListID Customers.ListID", "PriceDiscountItems.TxnID PriceDiscounts.TxnID",
					"SalesReceiptItems.TxnID SalesReceipts.TxnID"),
					column(c, "SELECT ft.TableName || '.' || fc.ColumnName || ' ' || tt.TableName || '.' || tc.ColumnName FROM asys_foreignkeys f "
							+ "JOIN asys_tablecolumns fc ON fc.Id = f.FromColumnId JOIN asys_tables ft ON ft.Id = fc.ParentId "
							+ "JOIN asys_tablecolumns tc ON tc.Id = f.ToColumnId JOIN asys_tables tt ON tt.Id = tc.ParentId ORDER BY 1"));
			// One key constraint per table, two-column keys included; ordinals count within each foreign key.
			assertEquals(List.of("7"), column(c, "SELECT COUNT(*) FROM asys_constraints WHERE ConstraintType = 'PRIMARY KEY'"));
			assertEquals(List.of("0", "0", "0"), column(c, "SELECT Ordinal FROM asys_foreignkeys"));
			// A count of 0 means no procedure has any parameter row.
			assertEquals(List.of("0"), column(c, "SELECT COUNT(*) FROM asys_procedures p JOIN asys_procedureparameters pp ON pp.ParentId = p.Id"));
		}
	}

	@Test
	void storeIsBuiltOnceAndRebuiltAfterAFailure() throws Exception {
		try (Connection c = connect()) {
			// This count is taken before the store is touched; the store must match it again at
			// the end.
			int tables = column(c, "SELECT Id FROM asys_tables").size();
			// Names are matched ignoring case; a row taken out of the store stays out: no rebuild.
			String store = "jdbc:derby:" + ((ConnectionBase) c).getContext().getStorage().getPath();
			// Opens the store directly as a Derby database to plant a row the driver did not
			// write; the quoted identifiers keep the lower-case table and column names.
			try (Connection derby = DriverManager.getConnection(store); Statement s = derby.createStatement()) {
				s.executeUpdate("INSERT INTO \"asys_tables\" (\"Id\", \"TableName\") VALUES ('[x]', 'x')");
			}
			// The planted row is visible through the driver, so a query that succeeds reuses the
			// existing store instead of building it again.
			assertEquals(List.of("x"), column(c, "select tablename from ASYS_TABLES where ID = '[x]'"));
			// The failing query on an unknown asys_ table names that table in its message.
			// Afterwards the count matches the first one and the planted row is gone, which shows
			// the failure made the store be built anew.
			SQLException e = assertThrows(SQLException.class, () -> column(c, "SELECT * FROM asys_nothing"));
			assertTrue(e.getMessage().contains("asys_nothing"), e.getMessage());
			assertEquals(tables, column(c, "SELECT Id FROM asys_tables").size());
			assertEquals(0, column(c, "SELECT Id FROM asys_tables WHERE Id = '[x]'").size());
		}
	}
}
