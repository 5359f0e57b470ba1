/*
 * Runs SELECTs that read no table through one JDBC connection shared by every test. The tests
 * compare column values and labels, the exact error messages, and edge cases of each function.
 * query executes the statement and fails the test unless it returns a row, then hands back the
 * result set positioned on that first row.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The engine's functions and call rewriters through JDBC, with SELECTs that read no table.
 */
class FunctionsTest {
	/**
	 * Opened once in connect before any test and closed in close after all of them, so the tests
	 * share it and must not close it.
	 */
	static Connection connection;

	@BeforeAll
	static void connect() throws Exception {
		connection = DriverManager.getConnection("jdbc:quickbookspos:URL=http://localhost:1;User=admin;Password=secret");
	}

	@AfterAll
	static void close() throws Exception {
		connection.close();
	}

	static ResultSet query(String sql) throws Exception {
		ResultSet rs = connection.createStatement().executeQuery(sql);
		// The SQL is the failure message, so a query that returns no rows names itself in the
		// report.
		assertTrue(rs.next(), sql);
		return rs;
	}

	@Test
	void functionsRunInQueries() throws Exception {
		// ROUND(2.345, 2) gives 2.35 and -ROUND(2.5, 0) gives -3, so halves round away from zero.
		// TRUNCATE(-2.789, 1) gives -2.7, cutting toward zero. CONTAINS('Hello', 'ELL') is true,
		// so the match ignores case. INDEXOF('abc', 'c') gives 2.
		ResultSet rs = query("SELECT LEFT('abcdef', 3), ROUND(2.345, 2), STR(123.456, 8, 2), DATEPART(month, '2024-03-05'), -ROUND(2.5, 0), "
				+ "AVG(5), COALESCE(NULL, NULL, 'x') AS c, CONTAINS('Hello', 'ELL'), REPLACE('a-b-c', '-', '+'), INDEXOF('abc', 'c'), "
				+ "TRUNCATE(-2.789, 1), UTC_DATE()");
		// STR, DATEPART and CONTAINS return strings, with "1" for true. The numeric functions
		// return BigDecimal. The UTC_DATE expectation is computed at run time.
		Object[] expected = { "abc", new BigDecimal("2.35"), "123.46", "3", new BigDecimal("-3"), new BigDecimal("5"), "x", "1",
				"a+b+c", new BigDecimal("2"), new BigDecimal("-2.7"), LocalDate.now(ZoneOffset.UTC).toString() };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], rs.getObject(i + 1), rs.getMetaData().getColumnLabel(i + 1));
		}
		// A rewritten item keeps its alias or the name it was written with.
		assertEquals("c", rs.getMetaData().getColumnLabel(7));
		assertEquals("INDEXOF", rs.getMetaData().getColumnLabel(10));
		// Rewritten calls in WHERE: INDEXOF counts from 0.
		assertTrue(query("SELECT 1 WHERE INDEXOF('abc', 'a') = 0 AND COALESCE(NULL, 2) = 2").getBoolean(1));
	}

	@Test
	void functionErrorsReachTheCallerWithTheirMessages() {
		// Each pair is an expression and the exact message its SQLException must carry.
		String[][] cases = {
			{ "LEFT('abc')", "Two parameters are required." },
			{ "LEFT('abc', -1)", "The count value requires a positive number." },
			{ "ROUND(1)", "Two parameters are required." },
			{ "ROUND('x', 1)", "The value 'x' is not a number." },
			{ "STR()", "You must set one parameter." },
			{ "STR(1, 2, 3, 4)", "You can set at most three parameters." },
			{ "STR('x')", "You must provide a number to convert." },
			{ "STR(1, 'x')", "You must specify a positive number for the length." },
			{ "STR(1, 5, -1)", "You must provide a positive number for the decimal parameter." },
			{ "DATEPART(d)", "Two parameters are required." },
			{ "DATEPART(foo, 'x')", "Invalid date-time string." },
			{ "DATEPART(foo, '2024-01-01')", "Invalid date-part string." },
			{ "DATEPART(tz, '2024-01-01')", "TZoffset is not yet supported." },
			{ "-'a'", "Invalid dataTypes for Function NEGATE." },
			{ "NEGATE(1, 2)", "The function NEGATE takes 1 argument(s)." },
			{ "CONTAINS('a')", "Two parameters are required." },
			{ "REPLACE('a', 'b')", "You must set three parameters." },
			// COALESCE of one value is not rewritten, and no function of that name runs.
			{ "COALESCE(1)", "The function [COALESCE] is not supported." },
		};
		for (String[] c : cases) {
			SQLException e = assertThrows(SQLException.class, () -> query("SELECT " + c[0]), c[0]);
			assertEquals(c[1], e.getMessage(), c[0]);
		}
	}

	@Test
	void functionRules() throws Exception {
		// The STR cases cover a value too long for its length and a decimal part cut to fit. The
		// LEFT cases cover counts past the end, zero and a null string. The ROUND cases cover
		// negative digits and a scale larger than the value's own.
		ResultSet rs = query("SELECT STR(-123, 3), STR(12345, 3), STR(12.5, 3, 1), STR(2.25, 10, 1), STR(9.999, 10, 2), STR(2.15, 10, 2), STR(5, 0), LEFT('abc', 5), LEFT('abc', 0), "
				+ "LEFT(NULL, 2), ROUND(-2.5, 0), ROUND(1234.5, -2), ROUND(2.5, 3), DATEPART(q, '2024-08-05'), DATEPART(dw, '2024-03-05'), "
				+ "DATEPART(mcs, '2024-03-05 10:11:12.123456'), CONTAINS('abc', NULL), REPLACE(NULL, 'a', 'b'), REPLACE('ab', '', 'x'), AVG('x')");
		// "***" fills a length of 3 when -123 or 12345 will not fit. STR(12.5, 3, 1) becomes "12",
		// dropping the decimals. Results are not left-padded, and a zero length gives null.
		// DATEPART(dw) of Tuesday 2024-03-05 is "3", counting Sunday as 1. A null argument to
		// CONTAINS or REPLACE gives null, an empty search string leaves the text unchanged, and
		// AVG('x') is 0.
		Object[] expected = { "***", "***", "12", "2.3", "10.00", "2.15", null, "abc", "", null, new BigDecimal("-3"), new BigDecimal("1200"), new BigDecimal("2.5"),
				"3", "3", "123456", null, null, "ab", new BigDecimal("0") };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], rs.getObject(i + 1), "column " + (i + 1));
		}
	}
}
