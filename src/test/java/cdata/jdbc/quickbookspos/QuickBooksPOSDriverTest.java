/*
 * Exercises the driver through DriverManager and its static helpers. It checks which URL forms are
 * accepted and how properties merge from the URL, the caller's Properties, a config file and
 * defaults. It also checks what the log file shows, and the property listing, information tables,
 * statement handling and runtime key. contextOf reaches the ConnectionContext behind each returned
 * Connection so settings can be read after connecting. Shared static state, the prefix system
 * property and the installed key, is reset in finally blocks so the tests do not affect one
 * another.
 */
package cdata.jdbc.quickbookspos;

import static org.junit.jupiter.api.Assertions.*;

import PriviRel.ConnectionBase;
import PriviRel.ConnectionContext;
import PriviRel.ExecModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuickBooksPOSDriverTest {
	@TempDir
	Path dir;

	private static ConnectionContext contextOf(Connection c) {
		return ((ConnectionBase) c).getContext();
	}

	@Test
	void driverManagerFindsTheDriverForEachUrlForm() throws Exception {
		// The prefix match ignores case, and the config: form is accepted as well.
		for (String url : new String[] { "jdbc:quickbookspos:URL=http://h", "JDBC:CData:QuickBooksPOS:URL=http://h", "jdbc:cdata:quickbookspos:config:x" }) {
			assertTrue(DriverManager.getDriver(url) instanceof QuickBooksPOSDriver, url);
		}
		QuickBooksPOSDriver driver = new QuickBooksPOSDriver();
		assertFalse(driver.acceptsURL("jdbc:other:URL=x"));
		assertFalse(driver.acceptsURL(null));
		// For a URL it does not accept, connect returns null as JDBC requires, so DriverManager
		// can try other drivers.
		assertNull(driver.connect("jdbc:other:URL=x", new Properties()));
		// While this property is set, only the prefixed form is accepted; clearing it afterwards
		// keeps the other tests on the default.
		System.setProperty("cdata.jdbc.useCDataPrefixOnly", "true");
		try {
			assertFalse(driver.acceptsURL("jdbc:quickbookspos:URL=x"));
			assertTrue(driver.acceptsURL("jdbc:cdata:quickbookspos:URL=x"));
		} finally {
			System.clearProperty("cdata.jdbc.useCDataPrefixOnly");
		}
	}

	@Test
	void connectMergesCallerPropertiesUrlPairsAndDefaults() throws Exception {
		Properties props = new Properties();
		props.setProperty("Company File", "shop.qbp");
		props.setProperty("User", "caller");
		// The URL value is quoted so its ; stays inside it. The caller's Company File, written
		// with a space, is found under CompanyFile, names are looked up regardless of case, and
		// timeout, set nowhere, defaults to 30.
		Connection c = DriverManager.getConnection("jdbc:quickbookspos:URL='http://h:1;x';User=admin", props);
		ConnectionContext cx = contextOf(c);
		assertEquals("shop.qbp", cx.getProperty("CompanyFile"));
		assertEquals("admin", cx.getProperty("user"), "the URL's pair wins over the caller's value");
		assertEquals("http://h:1;x", cx.getProperty("url"));
		assertEquals("30", cx.getProperty("timeout"));
	}

	@Test
	void configFormReadsItsFileAndMarksDriverConfigOnly() throws Exception {
		Path config = Files.writeString(dir.resolve("pos.cfg"), "URL=http://cfg;User=u");
		ConnectionContext cx = contextOf(DriverManager.getConnection("jdbc:cdata:quickbookspos:config:" + config));
		assertEquals("http://cfg", cx.getProperty("url"));
		// Connecting through a config file stores driverconfigonly = true in the context along
		// with the file's pairs.
		assertEquals("true", cx.getProperty("driverconfigonly"));
	}

	@Test
	void logfileGetsTheSuppliedPropertiesButNotHiddenOnesAndNoSecrets() throws Exception {
		Path log = dir.resolve("driver.log");
		Properties props = new Properties();
		props.setProperty("Password", "topsecret");
		props.setProperty("CompanyFile", "hidden.qbp");
		props.setProperty("HideProperties", "companyfile");
		// At verbosity 2 each supplied property is logged, with the password masked by asterisks
		// and the property named in HideProperties left out.
		DriverManager.getConnection("jdbc:quickbookspos:URL=http://h;Logfile=" + log + ";Verbosity=2", props);
		String text = Files.readString(log);
		assertTrue(text.contains("Connection Property: url = http://h"), text);
		assertTrue(text.contains("Connection Property: password = ********"), text);
		assertFalse(text.contains("topsecret") || text.contains("hidden.qbp"), text);

		Path quiet = dir.resolve("quiet.log");
		// The file is created even at the default verbosity, since readString would throw on a
		// missing file.
		DriverManager.getConnection("jdbc:quickbookspos:URL=http://h;Logfile=" + quiet);
		assertEquals("", Files.readString(quiet), "Verbosity 1 does not admit the property lines");
	}

	@Test
	void eachConnectionsEngineKeepsItsOwnPageSize() throws Exception {
		// Each engine is built from its own connection's SQLEngineCacheSize, so opening a second
		// connection with 70 leaves the first at 50.
		ExecModel first = contextOf(DriverManager.getConnection("jdbc:quickbookspos:URL=http://h;SQLEngineCacheSize=50")).getEngine();
		contextOf(DriverManager.getConnection("jdbc:quickbookspos:URL=http://h;SQLEngineCacheSize=70")).getEngine();
		assertEquals(50, first.getPageSettings().getPageSize());
	}

	@Test
	void propertyInfoListsPropertiesWithValuesChoicesAndRequiredFlags() throws Exception {
		Properties props = new Properties();
		props.setProperty("TimeOut", "45");
		// The caller's TimeOut matches Timeout regardless of case and is reported under that
		// spelling; URL and User come from the URL and are both flagged required.
		DriverPropertyInfo[] info = new QuickBooksPOSDriver().getPropertyInfo("jdbc:quickbookspos:URL=http://h;User=u", props);
		Hashtable<String, DriverPropertyInfo> byName = new Hashtable<String, DriverPropertyInfo>();
		for (DriverPropertyInfo p : info) {
			byName.put(p.name, p);
		}
		assertEquals(55, info.length);
		assertEquals("http://h", byName.get("URL").value);
		assertEquals("u", byName.get("User").value);
		assertTrue(byName.get("URL").required && byName.get("User").required);
		assertEquals("45", byName.get("Timeout").value);
		assertArrayEquals(new String[] { "AUTO", "ALWAYS", "NEVER", "TUNNEL" }, byName.get("ProxySSLType").choices);
		assertNull(byName.get("CompanyFile").choices);

		// The static listing for the driver's scope gives the same 55 properties as rows of 18
		// fields, with CompanyFile first; an unknown scope gives an empty list.
		List<String[]> rows = QuickBooksPOSDriver.getPropertyInfo("quickbookspos", false);
		assertEquals(55, rows.size());
		assertEquals(18, rows.get(0).length);
		assertEquals("CompanyFile", rows.get(0)[0]);
		assertTrue(QuickBooksPOSDriver.getPropertyInfo("nosuchscope", true).isEmpty());
	}

	@Test
	void informationAnswersEveryKeyAndLicenseOnlyForPlainKinds() throws Exception {
		// A null kind gets License but no sync keys, and SYNC gets the reverse.
		Hashtable<String, Object> plain = QuickBooksPOSDriver.getInformation(null);
		assertTrue(plain.containsKey("License"));
		assertFalse(plain.containsKey("DataSyncVersion"));
		Hashtable<String, Object> sync = QuickBooksPOSDriver.getInformation("SYNC");
		assertTrue(sync.containsKey("DataSyncVersion") && sync.containsKey("PreferredCacheOptions"));
		assertFalse(sync.containsKey("License"));
	}

	@Test
	void commitRunsThroughTheDriverAsANoOpAndOtherStatementsWithoutATableAreRefused() throws Exception {
		java.sql.Statement s = DriverManager.getConnection("jdbc:quickbookspos:URL=http://h").createStatement();
		// COMMIT counts no rows, while CREATE DATABASE parses but is refused with the statement
		// text in the message.
		assertEquals(0, s.executeUpdate("COMMIT"));
		assertEquals("The statement is not supported: CREATE DATABASE shop", assertThrows(java.sql.SQLException.class,
				() -> s.executeUpdate("CREATE DATABASE shop")).getMessage());
	}

	@Test
	void runtimeKeyIsRefusedAndOnlyFillsAMissingRtk() throws Exception {
		// checkRTK rejects any key, including the one set below. A set key fills rtk only for
		// connections that name none, and the finally block resets it with null.
		assertEquals("", QuickBooksPOSDriver.getRTK(), "no key is installed");
		assertFalse(QuickBooksPOSDriver.checkRTK("ANY-KEY-AT-ALL"));
		QuickBooksPOSDriver.setRTK("session-key");
		try {
			assertEquals("session-key", QuickBooksPOSDriver.getRTK());
			assertFalse(QuickBooksPOSDriver.checkRTK(QuickBooksPOSDriver.getRTK()));
			assertEquals("session-key", contextOf(DriverManager.getConnection("jdbc:quickbookspos:URL=http://h")).getProperty("rtk"));
			assertEquals("own", contextOf(DriverManager.getConnection("jdbc:quickbookspos:URL=http://h;RTK=own")).getProperty("rtk"));
		} finally {
			QuickBooksPOSDriver.setRTK(null);
		}
	}
}
