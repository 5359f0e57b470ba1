/*
 * Exercises the MySQL dialect in both directions. Text is parsed into statement objects whose
 * class and parts are checked, and those objects are written back to SQL through the dialect's
 * toSql. The parse helper fails the test at once on any parse error, so later casts and accessors
 * never see a partly parsed statement. The second test pairs input text with the exact SQL written
 * back, and ends on a statement kind that has no written form.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MysqlDialectTest {
	private static final SqlDialect MYSQL = MysqlDialect.getInstance();

	/**
	 * Parses with this dialect; a non-null parseError fails the test, with the SQL text as the
	 * message.
	 */
	private static Statement2 parse(String sql) {
		SqlStatement s = SqlStatement.parse(sql, MYSQL);
		assertNull(s.parseError, sql);
		return s.getParsedStatement();
	}

	@Test
	void parsesEveryFormItsParserAccepts() throws Exception {
		// Each pair is an input and the class it must parse to. A plain SELECT gives ParseContext,
		// while versioned comments, HELP and user-variable assignments each get their own class.
		Object[][] forms = {
			{ "SHOW FULL COLUMNS FROM t FROM db LIKE 'a%'", ShowStatement.class }, { "SHOW CREATE TABLE t", ShowStatement.class }, { "DESCRIBE t", DescribeStatement.class }, { "DESC t col", DescribeStatement.class },
			{ "EXPLAIN SELECT 1 FROM t", DescribeStatement.class }, { "SET autocommit = 0", SetStatement.class }, { "USE db", UseStatement.class },
			{ "HELP 'contents'", SkipRestStatement.class }, { "CREATE USER bob", CreateUserStatement.class },
			{ "CREATE DATABASE d", CreateDatabaseStatement.class }, { "CREATE TABLE t (a INT)", CreateTableStatement.class },
			{ "DROP USER 'u'@'h'", DropStatement.class }, { "DROP DATABASE IF EXISTS d", DropStatement.class }, { "DROP TABLE t", DropStatement.class },
			{ "ALTER USER u IDENTIFIED BY 'p'", AlterStatement.class }, { "GRANT SELECT, INSERT ON db.* TO 'u'@'h', bob WITH GRANT OPTION", GrantStatement.class },
			{ "REVOKE ALL PRIVILEGES ON *.* FROM 'u'@'h'", RevokeStatement.class }, { "/*!40101 SET NAMES utf8 */;", IgnoredStatement.class },
			{ "LOCK TABLES t WRITE", TransactionStatement.class }, { "BEGIN", TransactionStatement.class }, { "END", TransactionStatement.class },
			{ "COMMIT", TransactionStatement.class }, { "@x := 'a'", UserVariableStatement.class }, { "SELECT a FROM t", ParseContext.class },
		};
		for (Object[] f : forms)
			assertInstanceOf((Class<?>)f[1], parse((String)f[0]), (String)f[0]);

		// One query carries three columns: a system variable, POSITION with IN, and POSITION
		// without IN.
		ParseContext q = (ParseContext)parse("SELECT @@autocommit, POSITION('b' IN Name), POSITION(Name) FROM t");
		FunctionCall variable = (FunctionCall)q.getColumns().get(0);
		// @@name becomes a call with the bare name and a scope, GLOBAL when none is written, and
		// keeps the original text as its alias.
		assertEquals("MYSQL_SYSTEM_VARIABLE", variable.getName());
		assertEquals("@@autocommit", variable.getAlias());
		assertEquals("autocommit", variable.getArguments().get(0).getLiteral().asString(null));
		assertEquals("GLOBAL", variable.getArguments().get(1).getLiteral().asString(null));
		ParseContext scoped = (ParseContext)parse("SELECT @@SESSION.autocommit, @@global.max_connections");
		// An explicit scope comes out upper-case in the call, so @@global gives 'GLOBAL', while
		// the alias keeps the case as written.
		assertEquals("SELECT MYSQL_SYSTEM_VARIABLE('autocommit', 'SESSION') AS [@@SESSION.autocommit], "
				+ "MYSQL_SYSTEM_VARIABLE('max_connections', 'GLOBAL') AS [@@global.max_connections]", MYSQL.toSql(scoped));
		FunctionCall position = (FunctionCall)q.getColumns().get(1);
		assertEquals("b", position.getArguments().get(0).getLiteral().asString(null));
		assertEquals("Name", ((ColumnExpression)position.getArguments().get(1)).getName());
		// Without IN the special form gives way to the plain call.
		assertEquals(1, ((FunctionCall)q.getColumns().get(2)).getArguments().size());

		UpdateStatement update = (UpdateStatement)parse("UPDATE t SET a = 1 WHERE id = 2 LIMIT 10");
		// LIMIT is dropped when UPDATE and DELETE are written back, and identifiers come out in
		// square brackets.
		assertEquals("UPDATE [t] SET [a] = 1 WHERE [id] = 2", MYSQL.toSql(update));
		assertEquals("DELETE FROM [t] WHERE [a] = 1", MYSQL.toSql(parse("DELETE FROM t WHERE a = 1 LIMIT 5")));
		assertEquals("!40101 SET NAMES utf8 ", ((IgnoredStatement)parse("/*!40101 SET NAMES utf8 */")).getText());

		// Several assignments share one SET. The COLLATE clause after NAMES becomes its own entry,
		// third in the list.
		SetStatement set = (SetStatement)parse("SET SESSION @@sql_mode = 'ANSI', NAMES utf8mb4 COLLATE utf8mb4_bin");
		assertEquals("@@sql_mode", set.getColumns().get(0).getName());
		assertEquals("COLLATE", set.getColumns().get(2).getName());
	}

	@Test
	void writesCreateDatabaseCreateUserAndAlterBack() throws Exception {
		// Input on the left, exact output on the right. Database names gain backticks, user and
		// host are quoted, DEFAULT is dropped, and character set and collation values are quoted
		// after an equals sign. A doubled quote in a password stays doubled.
		String[][] cases = {
			{ "CREATE DATABASE IF NOT EXISTS d DRIVER = 'x', Mode = 'y'", "CREATE DATABASE IF NOT EXISTS `d` DRIVER = 'x', Mode = 'y'" },
			{ "CREATE USER IF NOT EXISTS 'u'@'%' IDENTIFIED BY 'p''w'", "CREATE USER IF NOT EXISTS 'u'@'%' IDENTIFIED BY 'p''w'" },
			{ "CREATE USER bob@localhost", "CREATE USER 'bob'@'localhost'" },
			{ "ALTER DATABASE d DEFAULT CHARACTER SET = utf8mb4 COLLATE utf8mb4_bin", "ALTER DATABASE `d` CHARACTER SET = 'utf8mb4' COLLATE = 'utf8mb4_bin'" },
			{ "ALTER DATABASE CHARACTER SET latin1", "ALTER DATABASE CHARACTER SET = 'latin1'" },
			{ "ALTER USER IF EXISTS 'u'@'localhost' IDENTIFIED BY 'new'", "ALTER USER IF EXISTS 'u'@'localhost' IDENTIFIED BY 'new'" },
		};
		for (String[] c : cases)
			assertEquals(c[1], MYSQL.toSql(parse(c[0])));
		// SHOW parses, but toSql throws with the statement class named in the message.
		Exception e = assertThrows(Exception.class, () -> MYSQL.toSql(parse("SHOW TABLES")));
		assertEquals("The ShowStatement statement cannot be written as SQL.", e.getMessage());
	}
}
