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
	static Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:quickbookspos:URL=http://localhost:1;User=admin;Password=secret");
	}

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
	void storeIsBuiltOnceAndRebuiltAfterAFailure() throws Exception {
		try (Connection c = connect()) {
			int tables = column(c, "SELECT Id FROM asys_tables").size();
			// Names are matched ignoring case; a row taken out of the store stays out: no rebuild.
			String store = "jdbc:derby:" + ((ConnectionBase) c).getContext().getStorage().getPath();
			try (Connection derby = DriverManager.getConnection(store); Statement s = derby.createStatement()) {
				s.executeUpdate("INSERT INTO \"asys_tables\" (\"Id\", \"TableName\") VALUES ('[x]', 'x')");
			}
			assertEquals(List.of("x"), column(c, "select tablename from ASYS_TABLES where ID = '[x]'"));
			SQLException e = assertThrows(SQLException.class, () -> column(c, "SELECT * FROM asys_nothing"));
			assertTrue(e.getMessage().contains("asys_nothing"), e.getMessage());
			assertEquals(tables, column(c, "SELECT Id FROM asys_tables").size());
			assertEquals(0, column(c, "SELECT Id FROM asys_tables WHERE Id = '[x]'").size());
		}
	}

	@Test
	void systemTablesRegisteredOnTheConnectionAreNotMetaTables() throws Exception {
		try (Connection c = connect()) {
			// The first statement of a connection: its sys_ tables are registered by then.
			assertTrue(column(c, "SELECT Name FROM sys_sqlinfo").contains("JOINS"));
		}
	}
}
