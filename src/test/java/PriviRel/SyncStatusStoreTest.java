/*
 * Drives SyncStatusStore against embedded Derby databases. connect builds settings with a fresh
 * temporary cache location, and query builds a SELECT * statement that keys a status row.
 * upsertStatus writes rows, loadStatus selects them, and advance steps through them. The settings
 * decide whether rows land in the context's local storage or in a database named by the status
 * settings. The last test swaps in a session that records every prepared statement, to check that
 * each one ends closed.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Replication status rows in CDATA_SYNC_STATUS, kept in the connection's local Derby store or in
 * the database the status settings name.
 */
class SyncStatusStoreTest {
	static {
		// Set in a static block so it is in place before any Derby connection starts the engine,
		// which reads the property at boot.
		System.setProperty("derby.stream.error.file", "target/derby.log");
	}

	static ConnectionContext connect(String... pairs) throws Exception {
		Hashtable<Object, Object> settings = new Hashtable<Object, Object>();
		// Each context gets its own temporary cache directory; a later pair can override it, as
		// the destination test does with cachelocation.
		settings.put("cachelocation", Files.createTempDirectory("cache").toString());
		settings.put("url", "http://gw");
		settings.put("companyfile", "c.qbp");
		for (int i = 0; i < pairs.length; i += 2) {
			settings.put(pairs[i], pairs[i + 1]);
		}
		return new ConnectionContext(settings);
	}

	static QueryStatement query(String table, FilterItem... filters) {
		QueryStatement q = new QueryStatement(null);
		q.setTable(new Table(table));
		ExpressionList<FunctionExpression> columns = new ExpressionList<FunctionExpression>();
		columns.add(new AllColumns());
		q.setColumns(columns);
		ExpressionList<FilterItem> list = new ExpressionList<FilterItem>();
		for (FilterItem f : filters) {
			list.add(f);
		}
		q.setFilters(list);
		return q;
	}

	static DateTimeValue time(String text) throws Exception {
		return DateTimeValue.parse(text);
	}

	static boolean hasStatusTable(String url) throws Exception {
		try (java.sql.Connection db = DriverManager.getConnection(url)) {
			return db.getMetaData().getTables(null, null, "CDATA_SYNC_STATUS", null).next();
		}
	}

	/**
	 * Counts the rows advance steps over from the current position, which leaves the store
	 * exhausted.
	 */
	static int rows(SyncStatusStore store) {
		int n = 0;
		while (store.advance()) {
			n++;
		}
		return n;
	}

	@Test
	void upsertsLoadsAndStepsThroughRunStatus() throws Exception {
		ConnectionContext cx = connect();
		SyncStatusStore store = SyncStatusStore.create(cx, new SyncOptions(cx));
		QueryStatement customers = query("Customers");
		// The second upsert uses the same query, so it replaces the row's status, info, other
		// value and row count. Its null modification time keeps the value from the first call.
		store.upsertStatus(customers, time("2024-01-02 03:04:05"), time("2024-02-01 00:00:00"), "S", "first run", 3, null);
		store.upsertStatus(customers, null, time("2024-03-01 00:00:00"), "E", "second run", 0, "x");
		store.upsertStatus(query("SalesReceipts"), null, time("2024-03-02 00:00:00"), "S", "", 7, null);
		assertTrue(hasStatusTable("jdbc:derby:" + cx.getStorage().getPath()));

		store.loadStatus(customers);
		assertTrue(store.advance());
		assertEquals("E", store.getStatus());
		assertEquals("second run", store.getInfo());
		assertEquals("x", store.getOther());
		assertEquals(0, store.getAffectedRows());
		assertEquals("2024-01-02 03:04:05", store.getLastModTime().toText());
		assertEquals("2024-03-01 00:00:00", store.getLastRunTime().toText());
		assertEquals("SELECT * FROM [Customers]", store.getQuery());
		// The source lists the url and companyfile settings but not cachelocation.
		assertEquals("companyfile=c.qbp;url=http://gw", store.getSource());
		assertEquals(SyncStatusStore.computeReplicateId(customers), store.getReplicateId());
		assertFalse(store.advance());

		// A null query loads every row, one for Customers and one for SalesReceipts.
		store.loadStatus(null);
		assertEquals(2, rows(store));
	}

	@Test
	void filtersKeepOneQueryAndAnIdFilterPinsTheRow() throws Exception {
		QueryStatement plain = query("Customers");
		QueryStatement filtered = query("Customers", new FilterItem("LastName", ComparisonOperator.EQUAL, new Literal(ValueType.STRING, "Smith")));
		// A filter on an ordinary column leaves the replicate id unchanged, so filtered and
		// unfiltered queries share one status row.
		assertEquals(SyncStatusStore.computeReplicateId(plain), SyncStatusStore.computeReplicateId(filtered));
		QueryStatement pinned = query("Customers", new FilterItem("_id", ComparisonOperator.EQUAL, new Literal(ValueType.STRING, "row-1")));
		// An equality filter on _id makes its value the row id outright. Otherwise the id is
		// hashed from the replicate id and the other parts, with a null part taken as an empty
		// string.
		assertEquals("row-1", SyncStatusStore.computeId(pinned, null, "s", "d"));
		assertEquals(SyncStatusStore.hashIdParts(SyncStatusStore.computeReplicateId(plain), "s", ""), SyncStatusStore.computeId(filtered, null, "s", null));

		// Text of up to 4000 characters comes back as the same object; at 4001 characters it is
		// replaced by MD5: followed by 32 hex digits.
		String limit = "q".repeat(4000);
		assertSame(limit, SyncStatusStore.hashIfLong(limit));
		assertTrue(SyncStatusStore.hashIfLong(limit + "q").matches("MD5:[0-9a-f]{32}"));
	}

	@Test
	void loadingBeforeAnyRunFindsNoRowsAndMakesNoTable() throws Exception {
		ConnectionContext cx = connect();
		SyncStatusStore store = SyncStatusStore.create(cx, new SyncOptions(cx));
		// Neither advancing a fresh store nor loading from it creates the status table; in the
		// first test the table exists only after upserts.
		assertFalse(store.advance());
		store.loadStatus(query("Customers"));
		assertFalse(store.advance());
		assertFalse(hasStatusTable("jdbc:derby:" + cx.getStorage().getPath()));
	}

	@Test
	void statusSettingsNameTheStatusDatabase() throws Exception {
		String derby = "org.apache.derby.jdbc.EmbeddedDriver";
		String cache = "jdbc:derby:" + Files.createTempDirectory("db").resolve("cache") + ";create=true";
		String status = "jdbc:derby:" + Files.createTempDirectory("db").resolve("status") + ";create=true";
		// A status connection without a provider takes the cache's driver.
		ConnectionContext cx = connect("cachedriver", derby, "cacheconnection", cache, "cachestatusconnection", status);
		SyncStatusStore.create(cx, new SyncOptions(cx)).upsertStatus(query("Customers"), null, time("2024-03-01 00:00:00"), "S", "", 1, null);
		assertTrue(hasStatusTable(status));
		assertFalse(hasStatusTable(cache));
		// Status settings equal to the cache's: the point-of-sale session holds no status, so the
		// cache database does.
		cx = connect("cachedriver", derby, "cacheconnection", cache, "cachestatusprovider", derby, "cachestatusconnection", cache);
		SyncStatusStore.create(cx, new SyncOptions(cx)).upsertStatus(query("Customers"), null, time("2024-03-01 00:00:00"), "S", "", 1, null);
		assertTrue(hasStatusTable(cache));
	}

	@Test
	void replicateIdKeysOneRowForEveryDestination() throws Exception {
		String status = "jdbc:derby:" + Files.createTempDirectory("db").resolve("status") + ";create=true";
		QueryStatement customers = query("Customers");
		for (String location : new String[] { "/a", "/b" }) {
			ConnectionContext cx = connect("cachestatusprovider", "org.apache.derby.jdbc.EmbeddedDriver", "cachestatusconnection", status, "cachelocation", location);
			SyncOptions options = new SyncOptions(cx);
			options.idColumn = "ReplicateId";
			// Both stores share one status database and the same query and differ only in
			// cachelocation. Each still finds a single row of its own, so with idColumn set to
			// ReplicateId the destination is part of the row's key.
			SyncStatusStore store = SyncStatusStore.create(cx, options);
			store.upsertStatus(customers, null, time("2024-03-01 00:00:00"), "S", location, 1, null);
			store.loadStatus(customers);
			assertTrue(store.advance());
			assertEquals(location, store.getInfo());
			assertEquals("cachelocation=" + location, store.getDestination());
			assertFalse(store.advance());
		}
	}

	@Test
	void closesEveryStatementItPrepares() throws Exception {
		List<PreparedQuery> prepared = new ArrayList<PreparedQuery>();
		// Wraps an in-memory Derby session so every statement the store prepares is recorded for
		// the closing check.
		JdbcSession db = new JdbcSession(null, "jdbc:derby:memory:prepared;create=true") {
			@Override
			public PreparedQuery prepare(QueryRequest request) throws Exception {
				prepared.add(super.prepare(request));
				return prepared.get(prepared.size() - 1);
			}
		};
		// The context returns that session whatever the open flag, so the store does all its work
		// through it.
		ConnectionContext cx = new ConnectionContext(new Hashtable<Object, Object>()) {
			@Override
			public ParserSessionContext getSession(boolean open) {
				return db;
			}
		};
		SyncStatusStore store = SyncStatusStore.create(cx, new SyncOptions(cx));
		store.upsertStatus(query("Customers"), null, time("2024-03-01 00:00:00"), "S", "", 1, null);
		store.upsertStatus(query("Customers"), null, time("2024-03-02 00:00:00"), "S", "", 1, null);
		// The second upsert replaced the first row, so loading all finds one. Loading twice also
		// covers the statement left over from the earlier load.
		store.loadStatus(query("Customers"));
		store.loadStatus(null);
		assertEquals(1, rows(store));
		assertTrue(prepared.stream().allMatch(PreparedQuery::isClosed));
	}
}
