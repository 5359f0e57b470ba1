/*
 * Tests CHECKCACHE and a cache upsert through the driver: each test gets a fresh temp folder as
 * CacheLocation, and a direct Derby connection to the cache database there seeds tables and reads
 * them back. Update counts give the number of differing rows, whether missing, extra or out of
 * date, both with and without repair, and repair options choose which differences get fixed. Other
 * tests cover keys of several columns, where Derby's log goes and the statements refused.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * CHECKCACHE through the driver against the gateway stand-in; the cache tables live in the
 * embedded Derby database under CacheLocation.
 */
class CacheCheckerTest extends PosGateway {
	static {
		// Derby reads this property when its engine boots, so it is set in a static block before
		// any test opens the cache; the log then lands under target.
		System.setProperty("derby.stream.error.file", "target/derby.log");
	}

	Path location;
	Connection driver;
	Connection cache;
	Statement s;

	@BeforeEach
	void open() throws Exception {
		// A new folder per test means no cache table carries over from another test.
		location = Files.createTempDirectory("cache");
		driver = connect("CacheLocation=" + location);
		s = driver.createStatement();
		// The database sits in the cache subfolder of CacheLocation; create=true makes it if it is
		// not there yet.
		cache = DriverManager.getConnection("jdbc:derby:" + location.resolve("cache") + ";create=true");
	}

	@AfterEach
	void close() throws Exception {
		driver.close();
		cache.close();
	}

	/** Customers as the source has them, less 102, with 101 older and an extra row X-1. */
	void fillCache() throws Exception {
		// Quoted identifiers keep the mixed-case names that Derby would otherwise turn to upper
		// case.
		cache.createStatement().execute("CREATE TABLE \"Customers\" (\"ListID\" VARCHAR(50), \"TimeModified\" TIMESTAMP, \"LastName\" VARCHAR(100))");
		PreparedStatement insert = cache.prepareStatement("INSERT INTO \"Customers\" VALUES (?, ?, ?)");
		for (String row : rows(s, "SELECT ListID, TimeModified, LastName FROM Customers WHERE ListID <> '102-1700000000'")) {
			// rows joins each row's cells with a bar, so the split gives ListID, TimeModified and
			// LastName, with the timestamp in the text form Timestamp.valueOf reads.
			String[] cells = row.split("\\|");
			insert.setString(1, cells[0]);
			// Every 101 row gets a 2020 TimeModified, older than the source's, so it counts as out
			// of date.
			insert.setTimestamp(2, Timestamp.valueOf(cells[0].startsWith("101") ? "2020-01-01 00:00:00" : cells[1]));
			insert.setString(3, cells[2]);
			insert.execute();
		}
		cache.createStatement().execute("INSERT INTO \"Customers\" VALUES ('X-1', '2024-03-10 00:00:00', 'Extra')");
	}

	/**
	 * ORDER BY 1 sorts by the first column, ListID in these tables, to line up with source queries
	 * ordered by ListID.
	 */
	List<String> cacheRows(String table) throws Exception {
		return rows(cache.createStatement(), "SELECT * FROM \"" + table + "\" ORDER BY 1");
	}

	@Test
	void countsAndRepairsWhatTheCacheTableLacks() throws Exception {
		fillCache();
		// Three differences: 102 is missing, X-1 is extra and 101 carries the older TimeModified.
		assertEquals(3, s.executeUpdate("CHECKCACHE Customers"));
		// Only rows changed from March on: 102 is missing, X-1 extra; 101 is out of range.
		assertEquals(2, s.executeUpdate("CHECKCACHE Customers START '2024-03-01' END '2024-03-31'"));
		// Checking alone changes nothing: the cache still holds the four copied rows plus X-1.
		assertEquals(5, cacheRows("Customers").size());
		// Repair reports the same three differences it fixes, so the next check finds none and the
		// cache equals the source row for row.
		assertEquals(3, s.executeUpdate("CHECKCACHE Customers WITH REPAIR"));
		assertEquals(0, s.executeUpdate("CHECKCACHE Customers"));
		assertEquals(rows(s, "SELECT ListID, TimeModified, LastName FROM Customers ORDER BY ListID"), cacheRows("Customers"));
	}

	@Test
	void repairsOnlyTheKindAskedFor() throws Exception {
		fillCache();
		// The count still covers all three differences, but MISSING fixes only 102 and the
		// outdated 101, leaving X-1 as the single difference.
		assertEquals(3, s.executeUpdate("CHECKCACHE Customers WITH REPAIR MISSING"));
		assertEquals(1, s.executeUpdate("CHECKCACHE Customers"));
		assertEquals(1, s.executeUpdate("CHECKCACHE Customers WITH REPAIR EXTRA"));
		assertEquals(0, s.executeUpdate("CHECKCACHE Customers"));
	}

	@Test
	void aSourceQueryAndAgainstPickTheRowsAndTheCacheTable() throws Exception {
		// The cache table keeps two of the columns; repair copies those.
		cache.createStatement().execute("CREATE TABLE \"S\" (\"ListID\" VARCHAR(50), \"TimeModified\" TIMESTAMP)");
		// S starts empty, so every source row whose LastName starts with S is missing; the 4
		// counted are those rows, and repair inserts them with only the two columns S has.
		assertEquals(4, s.executeUpdate("CHECKCACHE (SELECT * FROM Customers WHERE LastName LIKE 'S%') AGAINST S WITH REPAIR"));
		assertEquals(rows(s, "SELECT ListID, TimeModified FROM Customers WHERE LastName LIKE 'S%' ORDER BY ListID"), cacheRows("S"));
		// Without a modification column rows are matched by key alone.
		cache.createStatement().execute("CREATE TABLE \"DataExtDef\" (\"DataExtName\" VARCHAR(50))");
		cache.createStatement().execute("INSERT INTO \"DataExtDef\" VALUES ('Loyalty'), ('Gone')");
		assertEquals(2, s.executeUpdate("CHECKCACHE DataExtDef"));
	}

	@Test
	void keysOfSeveralColumnsMatchValueByValue() throws Exception {
		// Joined as text, ('100-1700000000Sho', 'p') would be taken for ('100-1700000000', 'Shop').
		cache.createStatement().execute("CREATE TABLE \"CustomerShipAddresses\" (\"ListID\" VARCHAR(50), \"ShipAddressAddressName\" VARCHAR(50))");
		cache.createStatement().execute("INSERT INTO \"CustomerShipAddresses\" VALUES ('100-1700000000Sho', 'p')");
		int source = rows(s, "SELECT ListID FROM CustomerShipAddresses").size();
		// Every source row is missing from the cache and the single cached row matches none of
		// them, so the count is the source's row count plus one.
		assertEquals(source + 1, s.executeUpdate("CHECKCACHE CustomerShipAddresses"));
	}

	@Test
	void theEmbeddedCacheDatabaseLeavesNoLogInTheWorkingFolder() throws Exception {
		// In a JVM of its own, through sqlline: Derby reads where its log goes when it starts.
		Path work = Files.createTempDirectory("work");
		Files.writeString(work.resolve("check.sql"), "CHECKCACHE Customers\n");
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		String driverUrl = "jdbc:quickbookspos:URL=" + url + ";User=admin;Password=secret;CacheLocation=" + work;
		// Only the class path goes to the new JVM, not derby.stream.error.file, so the check holds
		// only if the driver itself keeps Derby's log out of the working folder; output is
		// discarded and the exit code is not checked.
		Process sqlline = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "sqlline.SqlLine", "-u", driverUrl,
				"-n", "admin", "-p", "secret", "-f", "check.sql").directory(work.toFile()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		sqlline.waitFor();
		// The cache folder shows the statement reached Derby; without it, a missing derby.log
		// would prove nothing.
		assertTrue(Files.exists(work.resolve("cache")));
		assertFalse(Files.exists(work.resolve("derby.log")));
	}

	@Test
	void matchStepMakesTheCacheTableWhenAbsent() throws Exception {
		ParameterList key = new ParameterList();
		key.add(new BoundValue("p0", "103-1700000000"));
		String sql = "UPSERT INTO \"Copy\" SELECT * FROM \"Customers\" WHERE \"ListID\" = ?";
		Command command = new CommandFactory().create(((ConnectionBase) driver).getContext(), 1, sql);
		// The second run with the same key still leaves one row in Copy, so it updates the row the
		// first run made instead of adding another, and each run reports one affected row.
		assertEquals(1, command.execute(key).getUpdateCount());
		assertEquals(1, command.execute(key).getUpdateCount());
		List<String> copy = cacheRows("Copy");
		assertEquals(1, copy.size());
		assertTrue(copy.get(0).startsWith("103-1700000000|"), copy.get(0));
	}

	@Test
	void refusesWhatItCannotCompare() throws Exception {
		// With no cache table the check is refused rather than counting every source row as
		// missing.
		SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("CHECKCACHE Customers"));
		assertTrue(e.getMessage().contains("does not exist"), e.getMessage());
		cache.createStatement().execute("CREATE TABLE \"Customers\" (\"ListID\" VARCHAR(50), \"TimeModified\" TIMESTAMP)");
		// START takes a value, so a bare column name is refused while parsing, before anything is
		// compared.
		e = assertThrows(SQLException.class, () -> s.executeUpdate("CHECKCACHE Customers START LastName"));
		assertEquals("Unexpected token encountered: [].", e.getMessage());
		Path schemas = Files.createDirectory(location.resolve("schemas"));
		// The schema declares Customers with the single column ListID and nothing marking a key; a
		// connection whose Location points at the folder reads that definition.
		Files.writeString(schemas.resolve("Customers.tsv"), "input\tRepeatElement\t/CustomerRet\ncolumns\ttype\nListID\tvarchar\n");
		try (Connection keyless = connect("CacheLocation=" + location + ";Location=" + schemas)) {
			e = assertThrows(SQLException.class, () -> keyless.createStatement().executeUpdate("CHECKCACHE Customers"));
		}
		// The assertion runs after the try, so the keyless connection is already closed and e
		// holds its error.
		assertEquals("The \"Customers\" table does not support CHECKCACHE statement, because \"Customers\" does not have a primary key.", e.getMessage());
	}
}
