/*
 * Checks the SQL parser and the dialect writers. Each case parses text with SqlStatement.parse,
 * then either writes the tree back through a dialect and compares strings, or inspects the tree's
 * node types. The parse helper fails the test if a parse error was recorded. The error helper
 * expects the statement to stay UNPARSED and returns the recorded message, so refused syntax is
 * checked by its exact wording.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlStatementTest {
	private static Statement2 parse(String sql) {
		SqlStatement s = SqlStatement.parse(sql);
		assertNull(s.parseError, sql);
		return s.getParsedStatement();
	}

	private static String error(String sql) {
		SqlStatement s = SqlStatement.parse(sql);
		assertEquals(StatementType.UNPARSED, s.getType());
		return s.parseError.getMessage();
	}

	@Test
	void driverStatementsParseThroughTheirOwnClasses() throws Exception {
		assertInstanceOf(CommitStatement.class, parse("COMMIT"));
		// COMMIT takes no trailing word; the parser stops at WORK and names it in the message.
		assertEquals("Unexpected token encountered: [WORK].", error("COMMIT WORK"));
		// The QUERY keyword after DECLARE is optional; both forms yield the variable name.
		assertEquals("q1", ((QueryVariableStatement)parse("DECLARE QUERY q1")).getVariableName());
		assertEquals("q2", ((QueryVariableStatement)parse("DECLARE q2")).getVariableName());
		// Under the dialect given as the second argument, HELP parses as a statement that skips
		// the rest of the text, so trailing words are not an error.
		assertInstanceOf(SkipRestStatement.class, SqlStatement.parse("HELP 'contents' now", MysqlDialect.getInstance()).getParsedStatement());

		// Options are name = value pairs joined by commas. Known names come back upper-cased
		// (DRIVER, DBURL), an unknown one such as Mode keeps its spelling, and an unquoted value
		// such as fast is written back quoted. Options are indexed from 0, so index 1 is the
		// second pair.
		CreateDatabaseStatement db = (CreateDatabaseStatement)parse("CREATE DATABASE IF NOT EXISTS cache driver='org.x', dburl = 'jdbc:derby:memory:c', Mode = fast");
		assertEquals("cache", db.getDatabaseName());
		assertTrue(db.isIfNotExists());
		assertEquals(3, db.getOptionCount());
		assertEquals("DBURL", db.getOption(1).name);
		assertEquals("jdbc:derby:memory:c", db.getOption(1).value);
		assertEquals("Mode", db.getOption(2).name);
		assertEquals("CREATE DATABASE IF NOT EXISTS [cache] DRIVER = 'org.x', DBURL = 'jdbc:derby:memory:c', Mode = 'fast'", SqlDialect.getInstance().toSql(db));

		// The text is 15 characters long, so position 15 is its end: the database name is missing.
		assertEquals("Unknown token  encountered during parsing at position 15", error("CREATE DATABASE"));
		assertTrue(error("CREATE DATABASE c DRIVER 'x'").startsWith("Expected [=]"));
		// Without a comma the options stop, and the rest is refused.
		assertEquals("Unexpected token encountered: [B].", error("CREATE DATABASE c A = '1' B = '2'"));
	}

	@Test
	void coreStatementsWriteBackInTheDriversDialect() throws Exception {
		// Each pair is input and expected output. The default dialect brackets identifiers, adds
		// AS before aliases and upper-cases keywords, yet keeps the case of function names, as
		// with count in HAVING. It keeps parentheses only where grouping needs them, such as a
		// right operand of minus or a negated sum, and writes - -5 as -(-5). It also writes JOIN
		// as INNER JOIN, LIMIT 3, 7 as LIMIT 7 OFFSET 3, and DELETE with FROM.
		String[][] cases = {
			{ "select Name, c.Price p, COUNT(*) cnt, t.*, * from Customers c join [Sales Receipts] s on c.Id = s.CustomerId "
				+ "where not a = 1 and (b > 2 or c like 'x%') and d in (1, 'a''b') and e is not null and f not like '%z' and g not in (2) "
				+ "group by Name having count(*) > 1 order by Name desc, p limit 10 offset 5",
				"SELECT [Name], [c].[Price] AS [p], COUNT(*) AS [cnt], [t].*, * FROM [Customers] AS [c] INNER JOIN [Sales Receipts] AS [s] ON [c].[Id] = [s].[CustomerId] "
				+ "WHERE NOT [a] = 1 AND ([b] > 2 OR [c] LIKE 'x%') AND [d] IN (1, 'a''b') AND [e] IS NOT NULL AND [f] NOT LIKE '%z' AND [g] NOT IN (2) "
				+ "GROUP BY [Name] HAVING count(*) > 1 ORDER BY [Name] DESC, [p] LIMIT 10 OFFSET 5" },
			{ "SELECT DISTINCT -x, - -5, -(a+b)*c, a - (b - c), (a - b) - c, CASE WHEN a = 1 THEN 'one' ELSE 'other' END AS k, "
				+ "CASE x WHEN 1 THEN 2 END, LEFT(Name, 2), (SELECT MAX(Price) FROM Items) FROM `t` WHERE \"Id\" = @id",
				"SELECT DISTINCT -[x], -(-5), -([a] + [b]) * [c], [a] - ([b] - [c]), [a] - [b] - [c], CASE WHEN [a] = 1 THEN 'one' ELSE 'other' END AS [k], "
				+ "CASE [x] WHEN 1 THEN 2 END, LEFT([Name], 2), (SELECT MAX([Price]) FROM [Items]) FROM [t] WHERE [Id] = @id" },
			{ "SELECT * FROM (SELECT a FROM t) sub LEFT OUTER JOIN u ON sub.a = u.a CROSS JOIN v LIMIT 3, 7",
				"SELECT * FROM (SELECT [a] FROM [t]) AS [sub] LEFT JOIN [u] ON [sub].[a] = [u].[a] CROSS JOIN [v] LIMIT 7 OFFSET 3" },
			{ "INSERT INTO Customers (Name, Price) VALUES ('Ann', -2.5)", "INSERT INTO [Customers] ([Name], [Price]) VALUES ('Ann', -2.5)" },
			{ "upsert into Customers values (@a, null)", "UPSERT INTO [Customers] VALUES (@a, NULL)" },
			{ "INSERT INTO t (a) SELECT b FROM u", "INSERT INTO [t] ([a]) SELECT [b] FROM [u]" },
			{ "UPDATE Customers SET Name = 'X', Total = (SELECT SUM(p) FROM Items i WHERE i.c = Customers.Id) WHERE Id = 5",
				"UPDATE [Customers] SET [Name] = 'X', [Total] = (SELECT SUM([p]) FROM [Items] AS [i] WHERE [i].[c] = [Customers].[Id]) WHERE [Id] = 5" },
			{ "DELETE Customers WHERE Id = @id", "DELETE FROM [Customers] WHERE [Id] = @id" },
			{ "CREATE TABLE [asys_tables] ([Id] VARCHAR(200) NOT NULL PRIMARY KEY, Ordinal INTEGER NULL, Amount DECIMAL(10, 2), PRIMARY KEY (Ordinal))",
				"CREATE TABLE [asys_tables] ([Id] VARCHAR(200), [Ordinal] INTEGER, [Amount] DECIMAL(10,2), PRIMARY KEY ([Id], [Ordinal]))" },
			{ "DROP TABLE IF EXISTS dbo.[asys_tables]", "DROP TABLE IF EXISTS [dbo].[asys_tables]" },
		};
		// For CREATE TABLE, the column's inline PRIMARY KEY and the table-level one fold into a
		// single clause over both columns, NULL and NOT NULL are dropped, and DECIMAL(10, 2) loses
		// its inner space.
		for (String[] c : cases)
			assertEquals(c[1], SqlDialect.getInstance().toSql(parse(c[0])));
		// garbage is taken as the alias of t, so the first token the parser cannot place is more.
		assertEquals("Unexpected token encountered: [more].", error("SELECT a FROM t garbage more"));
		assertEquals("Unexpected end of the statement.", error("SELECT a FROM"));
		// A VALUES list shorter than the column list is refused while parsing.
		assertTrue(error("INSERT INTO t (a, b) VALUES (1)").contains("does not match"));
	}

	@Test
	void parsedShapesAreTheOnesTheRequestBuildersRead() throws Exception {
		// The WHERE tree is built left-deep: ((Id AND (Price OR Name)) AND Qty IN) AND x IS NOT
		// NULL. The parenthesised OR is itself an AndCondition carrying LogicalOperator.Or.
		ParseContext q = (ParseContext)parse("SELECT * FROM Customers WHERE Id = '5' AND (Price > 2 OR Name LIKE @n) AND Qty IN (1, @q) AND x IS NOT NULL LIMIT 10");
		AndCondition where = (AndCondition)q.getWhere();
		AndCondition left = (AndCondition)((AndCondition)where.getFirst()).getLeft();
		Comparison id = (Comparison)left.getFirst();
		assertEquals(ComparisonOperator.EQUAL, id.getOperator());
		assertInstanceOf(ColumnExpression.class, id.getLeft());
		// The quoted '5' is held in a DateFormatSpec, whose literal still reads back as the text
		// 5.
		assertEquals("5", ((DateFormatSpec)id.getRight()).getLiteral().asString(null));
		assertEquals(LogicalOperator.Or, ((AndCondition)left.getSecond()).getLogicalOperator());
		assertInstanceOf(InListExpression.class, ((Comparison)((AndCondition)where.getFirst()).getSecond()).getRight());
		Comparison notNull = (Comparison)where.getSecond();
		assertEquals(ComparisonOperator.IS_NOT, notNull.getOperator());
		assertEquals(LiteralType.NULL, notNull.getRight().getLiteral().getType());
		// LIMIT 10 becomes the maximum result count, and the two parameters are @n and @q.
		assertEquals(10, q.getMaxResults());
		assertEquals("*", q.getColumns().get(0).getName());
		assertEquals(2, q.getParameters().size());

		SqlStatement s = SqlStatement.parse("UPDATE t SET a = @v, b = (SELECT c FROM u WHERE d = @w) WHERE k = @k");
		UpdateStatement u = (UpdateStatement)s.getQuery();
		assertSame(u, s.getUpdate());
		assertTrue(ExpressionParser.isParameter(u.getColumns().get(0).getExpression()));
		assertInstanceOf(ParseContext.class, ((ValueExpression)u.getColumns().get(1).getValue()).getSubquery());
		// Parameters are numbered in text order, including the subquery's: @v is 0, @w is 1 and @k
		// is 2.
		assertEquals("@w", u.getParameters().get(1).getName());
		assertEquals("@k", u.getParameters().get(2).getName());
		// The clone has its own column list, so removing from it leaves the original with two
		// columns.
		UpdateStatement copy = (UpdateStatement)u.clone();
		copy.getColumns().remove(0);
		assertEquals(2, u.getColumns().size());

		// A parameter in LIMIT leaves the maximum at -1, and a FROM that is a subquery has no
		// table reference. A sys_tables name is reported as the meta target, an ordinary table is
		// not.
		assertEquals(-1, ((ParseContext)parse("SELECT a FROM t LIMIT @n")).getMaxResults());
		assertNull(SqlStatement.parse("SELECT a FROM (SELECT a FROM t) x").getFromClause().getTableReference());
		assertEquals("sys_tables", SqlStatement.parse("SELECT * FROM sys_tables").getMetaTarget());
		assertNull(SqlStatement.parse("SELECT * FROM Customers").getMetaTarget());
		assertNull(SqlStatement.parse("COMMIT").getQuery());
		assertTrue(SqlStatement.parse("  ").isEmpty());
	}

	@Test
	void targetDialectsWriteTheirOwnForms() throws Exception {
		// The Java text 'it''s\\' holds one backslash. The double-quote dialect keeps it, and the
		// backtick one doubles it. Both write @p as ?, and the first turns LIMIT/OFFSET into
		// OFFSET ... ROWS FETCH NEXT ... ROWS ONLY.
		Statement2 select = parse("SELECT a FROM s.t WHERE b = @p AND c = 'it''s\\' ORDER BY a LIMIT 10 OFFSET 20");
		assertEquals("SELECT \"a\" FROM \"s\".\"t\" WHERE \"b\" = ? AND \"c\" = 'it''s\\' ORDER BY \"a\" OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY",
			SqlDialects.forName("Apache Derby").toSql(select));
		assertEquals("SELECT `a` FROM `s`.`t` WHERE `b` = ? AND `c` = 'it''s\\\\' ORDER BY `a` LIMIT 10 OFFSET 20",
			SqlDialects.forName("MySQL").toSql(select));
		// A null middle part of the table name is left out, giving two dotted parts, and a ]
		// inside a name is doubled when bracketed.
		assertEquals("[c].[CDATA_SYNC_STATUS]", SqlDialects.forName("Sqlite").formatTable(new Table("c", null, "CDATA_SYNC_STATUS")));
		assertEquals("[a]]b]", SqlDialects.create().quote(new Table("a]b")));

		ValuesClause insert = new ValuesClause(null);
		insert.setTable(new Table("asys_tables"));
		ExpressionList<FunctionExpression> values = new ExpressionList<FunctionExpression>();
		values.add(new ColumnExpression("Id", new DateFormatSpec("@p0")));
		insert.setValues(values);
		// write fills the writer and getSql reads the text back; the literal's @p0 comes out as a
		// named parameter.
		SqlDialects writer = SqlDialects.create();
		writer.write(insert);
		assertEquals("INSERT INTO [asys_tables] ([Id]) VALUES (@p0)", writer.getSql());
		// Writing through the Derby dialect turns @p0 into ?, and reparsing that text names the
		// parameter ?.
		String derby = SqlDialects.forName("Derby").toSql(parse(writer.getSql()));
		assertEquals("INSERT INTO \"asys_tables\" (\"Id\") VALUES (?)", derby);
		assertEquals("?", parse(derby).getParameters().get(0).getName());
	}
}
