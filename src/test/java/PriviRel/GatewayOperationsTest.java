package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The receive and write operations against the gateway stand-in, started on a free port.
 */
class GatewayOperationsTest extends PosGateway {

	/** A request whose connection keeps no log. */
	static ServiceRequest session() {
		ServiceRequest session = new ServiceRequest();
		session.setAttribute("connection", Proxy.newProxyInstance(ConnectionHolder.class.getClassLoader(),
				new Class<?>[] { ConnectionHolder.class }, (proxy, method, args) -> null));
		return session;
	}

	static ResponseElement input(String password, String... pairs) {
		ResponseElement input = new ResponseElement();
		input.addValue("Conn", "URL=" + url + ";User=admin;Password=" + password + ";Timeout=10");
		for (int i = 0; i < pairs.length; i += 2) {
			input.addValue(pairs[i], pairs[i + 1]);
		}
		return input;
	}

	/** Runs the receive operation and returns the rows its listener pushed, as the handler does. */
	static List<ResponseElement> receive(ServiceRequest session, ResponseElement input) throws Exception {
		session.runOperation(new QbposReceiveOperation(), input, new ResultListener() {
			@Override
			public void onResult(ResponseElement row) {
				session.pushRow();
			}
		});
		return session.takeRows();
	}

	static final String[] CUSTOMERS = { "ObjectName", "Customer", "ObjectType", "ListID", "RepeatElement", "/CustomerRet",
			"xmlResponsePath#", "/CustomerRet/BillAddress/City", "xmlResponseAttrName#", "BillAddressCity" };

	@Test
	void queryIsFilteredAndReadPageByPage() throws Exception {
		ServiceRequest session = session();
		String filter = "<LastNameFilter><MatchStringCriterion>StartsWith</MatchStringCriterion><LastName>s</LastName></LastNameFilter>"
				+ "<IncludeRetElement>LastName</IncludeRetElement><IncludeRetElement>BillAddress</IncludeRetElement>";
		ResponseElement first = input("secret", CUSTOMERS);
		first.addValue("QueryXML", filter);
		first.addValue("PageSize", "2");
		first.addValue("ConnectionGUID", "q1");
		List<ResponseElement> rows = receive(session, first);
		assertEquals(2, rows.size());
		assertEquals("Stone", rows.get(0).getValue("lastname"));
		assertEquals("Springfield", rows.get(0).getValue("BillAddressCity"));
		assertNull(rows.get(0).getValue("FirstName"));
		assertEquals("2", rows.get(1).getValue("rows@next"));

		// Later pages continue the cached query from the rows already read.
		ResponseElement next = input("secret", CUSTOMERS);
		next.addValue("PageSize", "2");
		next.addValue("ConnectionGUID", "q1");
		next.addValue("ItemsPushed", "2");
		rows = receive(session, next);
		assertEquals(List.of("Sanchez", "Summers"), List.of(rows.get(0).getValue("LastName"), rows.get(1).getValue("LastName")));
		assertEquals("4", rows.get(1).getValue("rows@next"));
		next.setValue("ItemsPushed", "4");
		assertTrue(receive(session, next).isEmpty());
		FunctionException closed = assertThrows(FunctionException.class, () -> receive(session, next));
		assertEquals("Unable to retrieve next page of results from a closed connection.", closed.getMessage());
	}

	@Test
	void addSendsNestedLinesAndTheRetReadsBack() throws Exception {
		ServiceRequest session = session();
		ResponseElement add = input("secret", "ObjectName", "SalesReceipt", "Operation", "INSERT");
		String[] fields = { "SalesReceiptType", "Sale", "SalesReceiptItemAdd#1_Desc", "Jam", "SalesReceiptItemAdd#1_Qty", "2",
				"SalesReceiptItemAdd#0_Desc", "Tea & cake", "SalesReceiptItemAdd#0_Qty", "1" };
		for (int i = 0; i < fields.length; i += 2) {
			add.addValue("requestFieldName#", fields[i]);
			add.addValue("requestFieldValue#", fields[i + 1]);
		}
		String ret = session.executeOperation(new QbposWriteOperation(), add)[0].getValue("responseXML");

		// The Ret, read as a write's response: repeated lines are flattened by their place.
		List<ResponseElement> rows = receive(session, input("secret", "ResponseXML", ret, "RepeatElement", "/SalesReceiptRet"));
		assertEquals("Tea & cake", rows.get(0).getValue("SalesReceiptItemRet_Desc"));
		assertEquals("Jam", rows.get(0).getValue("SalesReceiptItemRet_2_Desc"));
		String txnId = rows.get(0).getValue("TxnID");

		// Looked up by its ID, one row per line with the receipt's fields.
		rows = receive(session, input("secret", "ID", txnId, "ObjectName", "SalesReceipt", "ObjectType", "TxnID",
				"RepeatElement", "/SalesReceiptRet", "SubRepeatElement", "/SalesReceiptRet/SalesReceiptItemRet",
				"xmlResponsePath#", "/SalesReceiptRet/SalesReceiptItemRet/Desc", "xmlResponseAttrName#", "ItemDesc"));
		assertEquals(2, rows.size());
		assertEquals("Jam", rows.get(1).getValue("ItemDesc"));
		assertEquals(txnId, rows.get(1).getValue("TxnID"));
		assertEquals("Sale", rows.get(1).getValue("SalesReceiptType"));
	}

	@Test
	void gatewayErrorsReachTheCaller() throws Exception {
		ServiceRequest session = session();
		ResponseElement mod = input("secret", "ObjectName", "Customer", "Operation", "UPDATE", "requestFieldName#", "ListID",
				"requestFieldValue#", "nope", "requestFieldName#", "Notes", "requestFieldValue#", "x");
		FunctionException e = assertThrows(FunctionException.class, () -> session.executeOperation(new QbposWriteOperation(), mod));
		assertEquals("Object \"nope\" specified in the request cannot be found.", e.getMessage());

		ResponseElement query = input("secret", CUSTOMERS);
		query.addValue("QueryXML", "<Foo>1</Foo>");
		e = assertThrows(FunctionException.class, () -> receive(session, query));
		assertEquals("Foo is not a valid element of CustomerQueryRq.", e.getMessage());

		// No match is an empty result, not an error.
		query.setValue("QueryXML", "<ListID>nope</ListID>");
		assertTrue(receive(session, query).isEmpty());

		ResponseElement denied = input("wrong", CUSTOMERS);
		e = assertThrows(FunctionException.class, () -> receive(session, denied));
		assertTrue(e.getMessage().contains("HTTP 401"), e.getMessage());
	}
}
