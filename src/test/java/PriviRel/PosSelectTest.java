/*
 * Runs read queries against the launched gateway and checks both the rows and the request XML the
 * driver sends, read from a verbose log file. The log shows which WHERE parts become gateway
 * filters, how strict bounds shift and which columns are asked for. Further tests cover paging and
 * row caps, XML aggregate and list columns, typed reads through getObject, and the sys_ schema
 * tables. The last test checks the messages of errors raised by the driver or passed on from the
 * gateway.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * SELECT on the point-of-sale tables, the sys_ tables and the errors a user meets, through
 * DriverManager against the gateway stand-in; nothing here changes its records.
 */
class PosSelectTest extends PosGateway {
	/** Filters go to the gateway as the schema allows, the rest of WHERE is applied to the rows. */
	@Test
	void selectSendsFiltersAndTypesItsColumns() throws Exception {
		// Verbosity=3 writes the requests to this file, which is read back once the connection has
		// closed.
		Path log = Files.createTempFile("pos", ".log");
		try (Connection c = connect("Pagesize=2;Verbosity=3;Logfile=" + log)) {
			Statement s = c.createStatement();
			// The two LastName bounds become a range filter. FirstName <> 'Ben' is not sent but
			// removes Ben from the returned rows, and only FirstName is asked for.
			assertEquals(List.of("Ada", "Carla"), rows(s, "SELECT FirstName FROM Customers WHERE LastName >= 'S' AND LastName < 'Su' AND FirstName <> 'Ben'"));
			// The IN list is sent as repeated TxnID elements next to the date range.
			assertEquals(List.of("210-1700000000"), rows(s, "SELECT TxnID FROM SalesReceipts WHERE TxnID IN ('200-1700000000', '210-1700000000') AND TxnDate >= '2024-03-02' AND TxnDate < '2024-03-05'"));
			assertEquals(List.of("102-1700000000", "103-1700000000"), rows(s, "SELECT ListID FROM Customers WHERE TimeModified > '2024-02-01T12:30:00' AND TimeModified < '2024-04-01T00:00:00'"));
			// The boolean column reads back as false and the discount as 10.
			assertEquals(List.of("Patel|Wholesale|10|false"), rows(s, "SELECT LastName, CustomerType, CustomerDiscPercent, IsOkToEMail FROM Customers WHERE ListID = '103-1700000000'"));
			ResultSetMetaData md = s.executeQuery("SELECT * FROM SalesReceipts").getMetaData();
			assertEquals(13, md.getColumnCount());
			assertEquals("SalesReceiptNumber", md.getColumnName(4));
			// Of the 13 columns, positions 4, 6 and 11 carry INTEGER, DATE and DECIMAL.
			assertEquals(List.of(Types.INTEGER, Types.DATE, Types.DECIMAL), List.of(md.getColumnType(4), md.getColumnType(6), md.getColumnType(11)));
		}
		String sent = Files.readString(log);
		// The name range is sent with both bounds as given, followed by the one selected column to
		// return.
		assertTrue(sent.contains("<LastNameRangeFilter><FromLastName>S</FromLastName><ToLastName>Su</ToLastName></LastNameRangeFilter><IncludeRetElement>FirstName</IncludeRetElement>"), sent);
		// A strict upper bound ends the inclusive range a day (or a second) earlier, once.
		assertTrue(sent.contains("<TxnID>200-1700000000</TxnID><TxnID>210-1700000000</TxnID><TxnDateRangeFilter><FromTxnDate>2024-03-02</FromTxnDate><ToTxnDate>2024-03-04</ToTxnDate>"), sent);
		assertTrue(sent.contains("<FromTimeModified>2024-02-01T12:30:01"), sent);
		// Equality on the key is sent as a plain ListID element.
		assertTrue(sent.contains("<ListID>103-1700000000</ListID>"), sent);
	}

	@Test
	void pagesAreReadToTheEndOrToTheRowCap() throws Exception {
		try (Connection c = connect("Pagesize=2")) {
			Statement s = c.createStatement();
			// Five customers come back with Pagesize=2, so reading goes on past the first page
			// until the pages run out.
			List<String> customers = rows(s, "SELECT ListID, ShipAddressAggregate FROM Customers");
			assertEquals(5, customers.size());
			// The aggregate column holds the customer's ship-address rows as XML.
			assertTrue(customers.get(2).startsWith("102-1700000000|<CustomerShipAddresses><Row><ShipAddressAddressName>Kitchen<"), customers.get(2));
			assertEquals(List.of("1|200-1700000000", "2|200-1700000000", "3|210-1700000000", "4|220-1700000000"), rows(s, "SELECT ID, TxnID FROM SalesReceiptItems"));
			// LIMIT, and after it setMaxRows, stop reading at the cap.
			assertEquals(List.of("100-1700000000", "101-1700000000", "102-1700000000"), rows(s, "SELECT ListID FROM Customers LIMIT 3"));
			s.setMaxRows(1);
			assertEquals(List.of("100-1700000000"), rows(s, "SELECT ListID FROM Customers"));
		}
		// MaxRows as a connection property caps the rows in the same way.
		try (Connection c = connect("MaxRows=4")) {
			assertEquals(4, rows(c.createStatement(), "SELECT ListID FROM Customers").size());
		}
	}

	@Test
	void childRowsListsAndCustomFieldsAreShaped() throws Exception {
		// CustomFields is null for this receipt, printed as "null" by the row helper.
		assertEquals(List.of("<SalesReceiptItems><Row><ItemTxnLineID>211-1700000000</ItemTxnLineID><ItemListID>902-1700000000</ItemListID>"
				+ "<ItemDesc>Catering tray</ItemDesc><ItemQty>1</ItemQty><ItemPrice>48.00</ItemPrice></Row></SalesReceiptItems>|null"),
				rows("SELECT SalesReceiptItemAggregate, CustomFields FROM SalesReceipts WHERE TxnID = '210-1700000000'"));
		// Counting "<Row>" in the aggregate gives the number of ship addresses: two.
		assertEquals(2, rows("SELECT ShipAddressAggregate FROM Customers WHERE ListID = '100-1700000000'").get(0).split("<Row>").length - 1);
		// A customer without ship addresses gives one row, named BillingAddress.
		assertEquals(List.of("Kitchen|Peoria", "BillingAddress|null"),
				rows("SELECT ShipAddressAddressName, ShipAddressCity FROM CustomerShipAddresses WHERE ListID IN ('102-1700000000', '103-1700000000')"));
		// AssignToObject holds several targets as one comma-separated value.
		assertEquals(List.of("Loyalty|Customer", "Channel|SalesReceipt,Customer"), rows("SELECT DataExtName, AssignToObject FROM DataExtDef"));
		assertEquals(List.of("<CustomField><Name>Loyalty</Name><Value>Gold</Value></CustomField>"), rows("SELECT CustomFields FROM Customers WHERE ListID = '100-1700000000'"));
	}

	@Test
	void computedDatesAndValuesReadAsAnotherType() throws Exception {
		try (Connection c = connect("")) {
			Statement s = c.createStatement();
			// MAX and MIN over a DATE column keep their aliases and come back as dates.
			assertEquals(List.of("2024-03-05|2024-03-01"), rows(s, "SELECT MAX(TxnDate) AS last, MIN(TxnDate) AS first FROM SalesReceipts"));
			ResultSet rs = s.executeQuery("SELECT SalesReceiptNumber, TxnDate FROM SalesReceipts WHERE TxnID = '200-1700000000'");
			rs.next();
			// getObject converts on request, the number to String and the date to LocalDate; Path
			// has no conversion and throws SQLException.
			assertEquals("1001", rs.getObject("SalesReceiptNumber", String.class));
			assertEquals(LocalDate.of(2024, 3, 1), rs.getObject("TxnDate", LocalDate.class));
			assertThrows(SQLException.class, () -> rs.getObject("TxnDate", Path.class));
		}
	}

	@Test
	void aListColumnMatchesEachValueItHolds() throws Exception {
		// Equality on a list column matches when the value is one of its items. Channel, whose
		// list includes SalesReceipt, matches; Loyalty, whose list is only Customer, does not.
		assertEquals(List.of("Channel"), rows("SELECT DataExtName FROM DataExtDef WHERE AssignToObject = 'SalesReceipt'"));
	}

	@Test
	void aLoneStrictDateBoundKeepsTheRowsNextToIt() throws Exception {
		// Receipt 200 is dated 2024-03-01, as the getObject test shows, so > '2024-03-01' leaves
		// it out and keeps the two later receipts.
		assertEquals(List.of("210-1700000000", "220-1700000000"), rows("SELECT TxnID FROM SalesReceipts WHERE TxnDate > '2024-03-01'"));
		// A strict bound on a timestamp with seconds keeps the one customer created before it.
		assertEquals(List.of("100-1700000000"), rows("SELECT ListID FROM Customers WHERE TimeCreated < '2024-01-10 09:00:01'"));
	}

	@Test
	void systemTablesDescribeTheSevenTables() throws Exception {
		assertEquals(7, rows("SELECT TableName FROM sys_tables").size());
		// KeySeq numbers the two key columns of SalesReceiptItems from 1, with TxnID first.
		assertEquals(List.of("TxnID|1", "ItemTxnLineID|2"), rows("SELECT ColumnName, KeySeq FROM sys_primarykeys WHERE TableName = 'SalesReceiptItems'"));
		// Each of the three rows gives the child table, its column and the parent table.
		assertEquals(List.of("CustomerShipAddresses|ListID|Customers", "SalesReceiptItems|TxnID|SalesReceipts", "PriceDiscountItems|TxnID|PriceDiscounts"),
				rows("SELECT TableName, ColumnName, PrimaryKeyTable FROM sys_foreignkeys"));
		assertEquals(List.of("TxnDate|DATE|false"), rows("SELECT ColumnName, DataTypeName, IsKey FROM sys_tablecolumns WHERE TableName = 'SalesReceipts' AND ColumnName = 'TxnDate'"));
		// No procedures are listed, so the result is empty.
		assertEquals(List.of(), rows("SELECT * FROM sys_procedures"));
	}

	@Test
	void errorsReachTheCallerWithTheirMessages() throws Exception {
		// A missing table, or a missing column in SELECT or in UPDATE, raises SQLException with a
		// message naming the item in square brackets.
		assertEquals("The table [Nope] does not exist", assertThrows(SQLException.class, () -> rows("SELECT * FROM Nope")).getMessage());
		assertEquals("The column [Nope] does not exist.", assertThrows(SQLException.class, () -> rows("SELECT Nope FROM Customers")).getMessage());
		assertEquals("The column [Nope] does not exist",
				assertThrows(SQLException.class, () -> update("UPDATE Customers SET Nope = 1 WHERE ListID = '100-1700000000'")).getMessage());
		// An UPDATE or DELETE whose WHERE does not pin the key column fails with a message naming
		// that key. An IN list of two names does not count as pinning it.
		assertEquals("ListID must be set.", assertThrows(SQLException.class, () -> update("UPDATE Customers SET Notes = 'x'")).getMessage());
		assertEquals("TxnID must be set.", assertThrows(SQLException.class, () -> update("DELETE FROM SalesReceipts WHERE Cashier = 'Sam'")).getMessage());
		assertEquals("DataExtName must be set.", assertThrows(SQLException.class, () -> update("DELETE FROM DataExtDef WHERE DataExtName IN ('Loyalty', 'Channel')")).getMessage());
		// The gateway's error for an unknown ListID reaches the caller as the exception message.
		assertEquals("Object \"999\" specified in the request cannot be found.",
				assertThrows(SQLException.class, () -> update("DELETE FROM Customers WHERE ListID = '999'")).getMessage());
		assertEquals("The stored procedure [Nope] does not exist.", assertThrows(SQLException.class, () -> rows("EXEC Nope @id = 1")).getMessage());
		// With SupportEnhancedSQL=false, a WHERE on a column the gateway cannot filter is rejected
		// instead of being applied to the rows.
		try (Connection c = connect("SupportEnhancedSQL=false")) {
			assertEquals("The QB POS API does not support filtering on City.",
					assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("DELETE FROM Customers WHERE BillAddressCity = 'Nowhere'")).getMessage());
		}
		// With a wrong password, the HTTP status and reason come back as the message of the first
		// query's SQLException.
		try (Connection c = DriverManager.getConnection("jdbc:quickbookspos:URL=" + url + ";User=admin;Password=wrong")) {
			assertEquals("The gateway answered HTTP 401: Unauthorized", assertThrows(SQLException.class, () -> rows(c.createStatement(), "SELECT * FROM Customers")).getMessage());
		}
	}
}
