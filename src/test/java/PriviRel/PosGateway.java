/*
 * Base for the gateway-backed tests. Before a subclass's tests run, it launches Gateway.java in a
 * separate JVM and reads the URL from that process's first line of output; it stops the process
 * when the class is done. The static process and URL are shared by every test of the class. The
 * helpers open a fresh connection for each call, with the fixed credentials.
 */
package PriviRel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the gateway stand-in on a free port for a test class, with fresh records, and runs SQL
 * through DriverManager against it.
 */
abstract class PosGateway {
	static Process gateway;
	static String url;

	@BeforeAll
	static void startGateway() throws Exception {
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// Launches the source file with port 0 and the same credentials that connect uses. Error
		// output is merged, so the first line read is the first line of either stream.
		gateway = new ProcessBuilder(java, "stubs/gateway/Gateway.java", "0", "admin", "secret").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(gateway.getInputStream())).readLine();
		// Everything before "http" on that line is dropped, so the line must contain the URL.
		url = line.substring(line.indexOf("http"));
	}

	@AfterAll
	static void stopGateway() {
		gateway.destroy();
	}

	static Connection connect(String extra) throws Exception {
		return DriverManager.getConnection("jdbc:quickbookspos:URL=" + url + ";User=admin;Password=secret;" + extra);
	}

	/** The rows of a query, each its values joined by "|". */
	static List<String> rows(Statement statement, String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (ResultSet rs = statement.executeQuery(sql)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= n; i++) {
					// StringBuilder.append writes a null value as "null", which is what the tests
					// compare against.
					row.append(i > 1 ? "|" : "").append(rs.getObject(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	static List<String> rows(String sql) throws Exception {
		try (Connection c = connect("")) {
			return rows(c.createStatement(), sql);
		}
	}

	static int update(String sql) throws Exception {
		try (Connection c = connect("")) {
			return c.createStatement().executeUpdate(sql);
		}
	}
}
