/*
 * Runs writes against the launched gateway and reads the results back with SELECT. The writes are
 * inserts with XML aggregates of child lines, and updates and deletes by key or by key plus a
 * secondary column. They also include upserts that update when the key names a row and insert
 * otherwise, list lines written by their own keys, and INSERT or UPSERT fed by a SELECT. The last
 * test calls a request handler directly, twice on one connection context, to show that no key
 * carries over between runs. Its request helper assembles the ServiceRequest the handler reads.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * INSERT, UPDATE, DELETE and UPSERT on the point-of-sale tables through DriverManager against the
 * gateway stand-in; each test writes records no other test reads.
 */
class PosWriteTest extends PosGateway {
	@Test
	void insertSendsTheLinesOfTheAggregateAndChecksRequiredColumns() throws Exception {
		// The two lines inside the aggregate become two receipt lines, and the entity &amp; is
		// stored and read back as a plain &.
		assertEquals(1, update("INSERT INTO SalesReceipts (SalesReceiptType, Comments, SalesReceiptItemAggregate) VALUES ('Sale', 'two lines', "
				+ "'<SalesReceiptItems><Row><ItemDesc>Tea &amp; cake</ItemDesc><ItemQty>2</ItemQty></Row><Row><ItemDesc>Jam</ItemDesc><ItemQty>1</ItemQty></Row></SalesReceiptItems>')"));
		// The new receipt is found by its Comments text, which no other test writes.
		String txn = rows("SELECT TxnID FROM SalesReceipts WHERE Comments = 'two lines'").get(0);
		assertEquals(List.of("Tea & cake|2", "Jam|1"), rows("SELECT ItemDesc, ItemQty FROM SalesReceiptItems WHERE TxnID = '" + txn + "'"));
		// The message names the missing column in lower case.
		assertEquals("Missing required column: lastname", assertThrows(SQLException.class, () -> update("INSERT INTO Customers (FirstName) VALUES ('Ann')")).getMessage());
		// A list column is given as one comma-separated value.
		update("INSERT INTO DataExtDef (DataExtName, DataExtType, AssignToObject) VALUES ('Tier', 'STR255TYPE', 'Customer,SalesReceipt')");
		assertEquals(List.of("Customer,SalesReceipt"), rows("SELECT AssignToObject FROM DataExtDef WHERE DataExtName = 'Tier'"));
	}

	/** The other lines of the receipt stay as they were. */
	@Test
	void updateByKeyAndOneLineBySecondaryKey() throws Exception {
		// The update count is 1 for the single keyed customer, and the decimal 7.5 reads back as
		// written.
		assertEquals(1, update("UPDATE Customers SET Notes = 'updated', CustomerDiscPercent = 7.5 WHERE ListID = '103-1700000000'"));
		assertEquals(List.of("updated|7.5"), rows("SELECT Notes, CustomerDiscPercent FROM Customers WHERE ListID = '103-1700000000'"));
		update("UPDATE SalesReceiptItems SET ItemQty = 9 WHERE TxnID = '200-1700000000' AND ItemTxnLineID = '202-1700000000'");
		assertEquals(List.of("201-1700000000|3", "202-1700000000|9"), rows("SELECT ItemTxnLineID, ItemQty FROM SalesReceiptItems WHERE TxnID = '200-1700000000'"));
	}

	@Test
	void deleteByKeyAndOneLineBySecondaryKey() throws Exception {
		// TxnID with ItemListID selects one discount line; the other line, 903, remains.
		assertEquals(1, update("DELETE FROM PriceDiscountItems WHERE TxnID = '300-1700000000' AND ItemListID = '900-1700000000'"));
		assertEquals(List.of("903-1700000000"), rows("SELECT ItemListID FROM PriceDiscountItems WHERE TxnID = '300-1700000000'"));
		assertEquals(1, update("DELETE FROM SalesReceipts WHERE TxnID = '220-1700000000'"));
		assertEquals(List.of(), rows("SELECT TxnID FROM SalesReceipts WHERE TxnID = '220-1700000000'"));
	}

	@Test
	void upsertUpdatesTheRowItsKeyNamesOrInsertsOne() throws Exception {
		// With ListID given, the upsert updates that customer, and LastName, not in the column
		// list, keeps its value.
		assertEquals(1, update("UPSERT INTO Customers (ListID, Phone) VALUES ('102-1700000000', '555-0909')"));
		assertEquals(List.of("Sanchez|555-0909"), rows("SELECT LastName, Phone FROM Customers WHERE ListID = '102-1700000000'"));
		// With no ListID, the upsert inserts a new customer.
		assertEquals(1, update("UPSERT INTO Customers (FirstName, LastName) VALUES ('Hal', 'Upton')"));
		assertEquals(List.of("Hal"), rows("SELECT FirstName FROM Customers WHERE LastName = 'Upton'"));
	}

	/** A line the caller keys is changed, added where its caller-given key is new, and the lines not named go. */
	@Test
	void listLinesAreWrittenByTheirKeys() throws Exception {
		update("UPSERT INTO SalesReceiptItems (TxnID, ItemTxnLineID, ItemQty) VALUES ('210-1700000000', '211-1700000000', 4)");
		assertEquals(List.of("211-1700000000|4"), rows("SELECT ItemTxnLineID, ItemQty FROM SalesReceiptItems WHERE TxnID = '210-1700000000'"));
		// ItemListID 909 is new on discount 310, so it is added after the existing 901 line.
		update("UPSERT INTO PriceDiscountItems (TxnID, ItemListID, ItemDiscountPercent) VALUES ('310-1700000000', '909-1700000000', 11)");
		assertEquals(List.of("901-1700000000|20", "909-1700000000|11"), rows("SELECT ItemListID, ItemDiscountPercent FROM PriceDiscountItems WHERE TxnID = '310-1700000000'"));
		// Writing the whole aggregate replaces the lines: 901 changes to 5, 905 is added, and 909,
		// which is not named, is removed.
		update("UPDATE PriceDiscounts SET PriceDiscountItemAggregate = '<PriceDiscountItems><Row><ItemListID>901-1700000000</ItemListID><ItemDiscountPercent>5</ItemDiscountPercent></Row>"
				+ "<Row><ItemListID>905-1700000000</ItemListID><ItemDiscountPercent>9</ItemDiscountPercent></Row></PriceDiscountItems>' WHERE TxnID = '310-1700000000'");
		assertEquals(List.of("901-1700000000|5", "905-1700000000|9"), rows("SELECT ItemListID, ItemDiscountPercent FROM PriceDiscountItems WHERE TxnID = '310-1700000000'"));
	}

	@Test
	void anUpdatedListColumnReplacesTheList() throws Exception {
		// The update sets the whole list, so PriceDiscount, a member of the new list, now matches.
		update("UPDATE DataExtDef SET AssignToObject = 'Customer,PriceDiscount' WHERE DataExtName = 'Loyalty'");
		assertEquals(List.of("Loyalty"), rows("SELECT DataExtName FROM DataExtDef WHERE AssignToObject = 'PriceDiscount'"));
	}

	@Test
	void filterValuesAreSentAsText() throws Exception {
		// A value containing '&' survives the insert, use in an update's WHERE, and read-back.
		update("INSERT INTO DataExtDef (DataExtName, DataExtType, AssignToObject) VALUES ('R&D', 'STR255TYPE', 'Customer')");
		assertEquals(1, update("UPDATE DataExtDef SET DataExtType = 'INTTYPE' WHERE DataExtName = 'R&D'"));
		assertEquals(List.of("R&D|INTTYPE"), rows("SELECT DataExtName, DataExtType FROM DataExtDef WHERE DataExtName = 'R&D'"));
	}

	@Test
	void upsertByAKeyThatNamesNoRowAddsIt() throws Exception {
		// DataExtName 'Size' names no existing definition, so the upsert inserts one.
		assertEquals(1, update("UPSERT INTO DataExtDef (DataExtName, DataExtType, AssignToObject) VALUES ('Size', 'STR255TYPE', 'Customer')"));
		assertEquals(List.of("Customer"), rows("SELECT AssignToObject FROM DataExtDef WHERE DataExtName = 'Size'"));
	}

	@Test
	void insertAndUpsertWriteEachRowOfASelect() throws Exception {
		// Each of the two selected receipts becomes a customer, with Cashier as LastName and
		// Comments as Notes.
		assertEquals(2, update("INSERT INTO Customers (LastName, Notes) SELECT Cashier, Comments FROM SalesReceipts WHERE TxnID IN ('200-1700000000', '210-1700000000')"));
		// The SELECT finds the one customer named Lee, added by the insert above, and its ListID
		// turns the upsert into an update.
		assertEquals(1, update("UPSERT INTO Customers (ListID, Notes) SELECT ListID, 'Walk-in' FROM Customers WHERE LastName = 'Lee'"));
		assertEquals(List.of("Sam|Morning order", "Lee|Walk-in"), rows("SELECT LastName, Notes FROM Customers WHERE LastName IN ('Sam', 'Lee')"));
	}

	@Test
	void shipAddressLinesKeepTheBillingAddressRule() throws Exception {
		// Removing customer 100's Shop address leaves its other address.
		update("DELETE FROM CustomerShipAddresses WHERE ListID = '100-1700000000' AND ShipAddressAddressName = 'Shop'");
		assertEquals(List.of("Warehouse"), rows("SELECT ShipAddressAddressName FROM CustomerShipAddresses WHERE ListID = '100-1700000000'"));
		// The BillingAddress row of a customer without ship addresses refuses updates through the
		// ship fields.
		assertEquals("Cannot update a Billing Address using the ShipAddress fields.", assertThrows(SQLException.class,
				() -> update("UPDATE CustomerShipAddresses SET ShipAddressCity = 'X' WHERE ListID = '101-1700000000' AND ShipAddressAddressName = 'BillingAddress'")).getMessage());
	}

	/** A handler run again takes its keys from the new statement's WHERE, not the last one's. */
	@Test
	void aHandlerRunAgainKeepsNoKeyOfTheStatementBefore() throws Exception {
		// The context comes from the driver's own connection, so the handler runs on what a normal
		// statement would use.
		try (Connection c = connect("")) {
			ConnectionContext cx = ((ConnectionBase) c).getContext();
			PosRequestHandler handler = new PosRequestHandler();
			// The UPDATE carries ListID 104 in its WHERE and the INSERT follows on the same
			// handler. The assertions below show customer 104 keeps Eve Summers with the note, and
			// Ivy Stale is a separate customer.
			handler.execute(request(cx, "UPDATE Customers SET Notes = 'first' WHERE ListID = '104-1700000000'"));
			handler.execute(request(cx, "INSERT INTO Customers (FirstName, LastName) VALUES ('Ivy', 'Stale')"));
		}
		assertEquals(List.of("Eve|Summers|first"), rows("SELECT FirstName, LastName, Notes FROM Customers WHERE ListID = '104-1700000000'"));
		assertEquals(List.of("Ivy"), rows("SELECT FirstName FROM Customers WHERE LastName = 'Stale'"));
	}

	/**
	 * Fills in what the handler reads: the connection context and the parsed statement as
	 * attributes, and the target table's metadata inputs copied into the request input.
	 */
	static ServiceRequest request(ConnectionContext cx, String sql) throws Exception {
		SqlStatement statement = SqlStatement.parse(sql);
		ServiceRequest request = new ServiceRequest();
		request.setAttribute("connection", cx);
		request.setAttribute("query", statement);
		// The table name comes from the parsed statement, so metadata is looked up for each
		// statement.
		request.getInput().putAll(MetaDataUtil.getTableMetadata(cx, statement.getStatement().getTableName()).getInputs());
		return request;
	}
}
