/*
 * Runs grouping, DISTINCT, joins, ORDER BY, LIMIT/OFFSET, HAVING and non-key UPDATEs through
 * PosGateway's rows and update helpers, on the receipts and customers that PosGateway supplies.
 * Each expected row is its columns joined by "|", with a SQL null shown as "null". update returns
 * the number of rows changed.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * What the gateway cannot do, done by the engine on the rows, through DriverManager against the
 * gateway stand-in.
 */
class LocalEvaluationTest extends PosGateway {
	@Test
	void rowsAreGroupedOrderedJoinedAndLimited() throws Exception {
		assertEquals(List.of("Lee|1|48", "Sam|2|12"),
				rows("SELECT Cashier, COUNT(*) AS n, AVG(Subtotal) AS a FROM SalesReceipts GROUP BY Cashier ORDER BY a DESC"));
		assertEquals(List.of("Rye loaf", "Catering tray", "Butter"), rows("SELECT DISTINCT ItemDesc FROM SalesReceiptItems ORDER BY ItemDesc DESC"));
		assertEquals(List.of("1001|Butter", "1001|Rye loaf"),
				rows("SELECT r.SalesReceiptNumber, i.ItemDesc FROM SalesReceipts r JOIN SalesReceiptItems i ON r.TxnID = i.TxnID ORDER BY i.ItemQty DESC LIMIT 2"));
		// An ORDER BY position, OFFSET and HAVING.
		assertEquals(List.of("1003|Sam"), rows("SELECT SalesReceiptNumber, Cashier FROM SalesReceipts ORDER BY 2 DESC, 1 LIMIT 1 OFFSET 1"));
		assertEquals(List.of("Sam"), rows("SELECT Cashier FROM SalesReceipts GROUP BY Cashier HAVING COUNT(*) > 1"));
	}

	/** Beyond the key: the rows the WHERE selects change, no others. */
	@Test
	void updatesWhoseWhereIsNotTheKeyOrWhoseSetHoldsASelect() throws Exception {
		assertEquals(2, update("UPDATE SalesReceipts SET Comments = 'by Sam' WHERE Cashier = 'Sam'"));
		assertEquals(List.of("200-1700000000|by Sam", "210-1700000000|null", "220-1700000000|by Sam"),
				rows("SELECT TxnID, Comments FROM SalesReceipts ORDER BY TxnID"));
		// A WHERE that matches nothing changes no rows and reports 0, not an error.
		assertEquals(0, update("UPDATE SalesReceipts SET Comments = 'x' WHERE Cashier = 'Nobody'"));

		// Receipt 1002 belongs to Lee, so only Patel's Notes change and Smith's stay null.
		assertEquals(1, update("UPDATE Customers SET Notes = (SELECT Cashier FROM SalesReceipts WHERE SalesReceiptNumber = 1002) WHERE LastName = 'Patel'"));
		assertEquals(List.of("Patel|Lee", "Smith|null"), rows("SELECT LastName, Notes FROM Customers WHERE LastName IN ('Patel', 'Smith') ORDER BY LastName"));
		// A SET subquery must yield exactly one value. Several rows and no rows fail with the two
		// messages below.
		assertEquals("Result of the SELECT query is not scalar value in the SET clause.", assertThrows(SQLException.class,
				() -> update("UPDATE Customers SET Notes = (SELECT Cashier FROM SalesReceipts) WHERE LastName = 'Patel'")).getMessage());
		assertEquals("Result of the SELECT query in the SET clause is empty.", assertThrows(SQLException.class,
				() -> update("UPDATE Customers SET Notes = (SELECT Cashier FROM SalesReceipts WHERE Cashier = 'Nobody') WHERE LastName = 'Patel'")).getMessage());
	}
}
