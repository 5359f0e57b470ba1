/*
 * Turns a parsed statement into SQL text. toSql(Statement2) picks a builder by the statement's
 * type, and each builder appends its clauses to a StringBuilder. Expressions go through render,
 * which compares precedence levels to decide where parentheses are needed, while quote and string
 * do all name and text escaping. A writer also keeps one statement and its last SQL, so
 * setStatement or build must come before generate, toSql() or getSql.
 */
package PriviRel;

import java.util.Locale;

/**
 * Writes statements, expressions and table names as SQL in one dialect. The driver's own dialect
 * (create(), current()) quotes names in [brackets], writes parameters as @name and ends a query
 * with LIMIT n OFFSET m. forName gives a target database's: "MySQL" (`backticks`, ?, LIMIT, and
 * backslashes in strings doubled), "Sqlite" (like the driver's), and for any other name, "Derby"
 * or "Apache Derby" among them, standard SQL as Derby reads it ("double quotes", ?, OFFSET m ROWS
 * FETCH NEXT n ROWS ONLY). Names are always quoted. A writer also holds one statement:
 * setStatement, build or write it, then generate, toSql() or getSql give its SQL.
 */
public class SqlDialects
{
	/**
	 * The three are templates that writers copy through the protected constructor; they are never
	 * returned themselves, so each writer keeps its own statement and sql. DRIVER and SQLITE carry
	 * identical rules.
	 */
	private static final SqlDialects DRIVER = new SqlDialects("[", "]", true, false, false);
	private static final SqlDialects MYSQL = new SqlDialects("`", "`", false, false, true);
	private static final SqlDialects SQLITE = new SqlDialects("[", "]", true, false, false);

	/**
	 * Binding strength, where a higher level binds tighter; render wraps an expression in
	 * parentheses when its level is below the level its place needs.
	 */
	private static final int OR = 1, AND = 2, NOT = 3, COMPARISON = 4, ADDITIVE = 5, MULTIPLICATIVE = 6, UNARY = 7, PRIMARY = 8;

	private final String quoteOpen;
	private final String quoteClose;
	private final boolean namedParameters;
	/**
	 * True only for writers from the last branch of forName, which page with OFFSET/FETCH instead
	 * of LIMIT.
	 */
	private final boolean fetchClause;
	private final boolean backslashEscapes;
	private Statement2 statement;
	/**
	 * Set by generate for statements and by write for expressions; it stays null until one of them
	 * runs.
	 */
	private String sql;

	private SqlDialects(String quoteOpen, String quoteClose, boolean namedParameters, boolean fetchClause, boolean backslashEscapes)
	{
		this.quoteOpen = quoteOpen;
		this.quoteClose = quoteClose;
		this.namedParameters = namedParameters;
		this.fetchClause = fetchClause;
		this.backslashEscapes = backslashEscapes;
	}

	/**
	 * A new writer with the rules of the given one.
	 */
	protected SqlDialects(SqlDialects rules)
	{
		// Copies only the rules; the held statement and SQL are not copied, so the new writer
		// starts empty.
		this(rules.quoteOpen, rules.quoteClose, rules.namedParameters, rules.fetchClause, rules.backslashEscapes);
	}

	/**
	 * A writer in the driver's own dialect.
	 */
	public static SqlDialects create()
	{
		return new SqlDialects(DRIVER);
	}

	/**
	 * A writer in the named dialect; null or "" gives the driver's own.
	 */
	public static SqlDialects create(String dialectName)
	{
		return forName(dialectName);
	}

	public static SqlDialects current()
	{
		return create();
	}

	public static SqlDialects forName(String dialectName)
	{
		if (dialectName == null || dialectName.isEmpty())
			return create();
		if (dialectName.equalsIgnoreCase("MySQL"))
			return new SqlDialects(MYSQL);
		if (dialectName.equalsIgnoreCase("Sqlite"))
			return new SqlDialects(SQLITE);
		// Any unmatched name, for example "Derby", gets double-quoted names, ? parameters and the
		// OFFSET/FETCH paging clause.
		return new SqlDialects("\"", "\"", false, true, false);
	}

	/**
	 * DEFAULT is the only option, and the writer always follows it.
	 */
	public void setOption(DialectOption option)
	{
	}

	public void setStatement(Statement2 statement)
	{
		this.statement = statement;
	}

	/**
	 * Writes the held statement; getSql gives the same text afterwards.
	 */
	public String generate() throws Exception
	{
		// A statement must already be held, since toSql has no branch for a missing one.
		sql = toSql(statement);
		return sql;
	}

	public String toSql() throws Exception
	{
		return generate();
	}

	public void build(Statement2 statement) throws Exception
	{
		setStatement(statement);
		generate();
	}

	public void write(SqlElement element) throws Exception
	{
		// A statement goes through build so that both the held statement and sql are updated; any
		// other element is cast to Expression and only sql changes.
		if (element instanceof Statement2)
			build((Statement2)element);
		else
			sql = render((Expression)element);
	}

	public String getSql()
	{
		return sql;
	}

	public String serialize(Statement2 statement) throws Exception
	{
		return toSql(statement);
	}

	public String formatQuery(Statement2 statement) throws Exception
	{
		return toSql(statement);
	}

	public String quote(String identifier)
	{
		// A closing quote inside the name is doubled, so in the driver's dialect "a]b" becomes
		// [a]]b].
		return quoteOpen + identifier.replace(quoteClose, quoteClose + quoteClose) + quoteClose;
	}

	/**
	 * The table's name with its catalog and schema when it has them, each part quoted; no alias.
	 */
	public String toSql(Table table)
	{
		StringBuilder b = new StringBuilder();
		for (String part : new String[] { table.getCatalog(), table.getSchema(), table.getName() })
		{
			// Missing parts are skipped, so a null catalog with schema "dbo" and name "T" gives
			// [dbo].[T]; a table with no parts at all gives "".
			if (part == null || part.isEmpty())
				continue;
			if (b.length() > 0)
				b.append('.');
			b.append(quote(part));
		}
		return b.toString();
	}

	public String quote(Table table)
	{
		return toSql(table);
	}

	public String formatTable(Table table)
	{
		return toSql(table);
	}

	public String toSql(Statement2 s) throws Exception
	{
		if (s instanceof ParseContext)
			return select((ParseContext)s);
		if (s instanceof ValuesClause)
			return insert((ValuesClause)s);
		if (s instanceof UpdateStatement)
			return update((UpdateStatement)s);
		if (s instanceof DeleteStatement)
			return "DELETE FROM " + tableItem(s.getTable()) + where(s);
		if (s instanceof CreateTableStatement)
			return createTable((CreateTableStatement)s);
		if (s instanceof DropStatement)
			return drop((DropStatement)s);
		if (s instanceof CommitStatement)
			return "COMMIT";
		if (s instanceof CreateDatabaseStatement)
			return createDatabase((CreateDatabaseStatement)s);
		if (s instanceof CreateUserStatement)
			return createUser((CreateUserStatement)s);
		if (s instanceof AlterStatement)
			return alter((AlterStatement)s);
		// Statements without a branch above, ShowStatement among them, cannot be written and throw
		// a QueryException naming their class.
		throw ExceptionBuilder.create("QueryException", "The {0} statement cannot be written as SQL.", new Object[] { s.getClass().getSimpleName() });
	}

	public String render(Expression e)
	{
		return render(e, 0);
	}

	private String select(ParseContext q)
	{
		StringBuilder b = new StringBuilder("SELECT ");
		if (q.isDistinct())
			b.append("DISTINCT ");
		String separator = "";
		for (FunctionExpression c : q.getColumns())
		{
			b.append(separator).append(render(c, 0));
			// An AllColumns item is never given an AS clause, even when it has an alias.
			if (c.hasAlias() && !(c instanceof AllColumns))
				b.append(" AS ").append(quote(c.getAlias()));
			separator = ", ";
		}
		if (!q.getTables().isEmpty())
		{
			b.append(" FROM ");
			separator = "";
			for (Table t : q.getTables())
			{
				b.append(separator).append(tableItem(t));
				separator = ", ";
			}
			for (JoinInfo j : q.getJoins())
			{
				b.append(' ').append(j.getJoinType()).append(" JOIN ").append(tableItem(j.getTable()));
				if (j.getCondition() != null)
					b.append(" ON ").append(render(j.getCondition(), 0));
			}
		}
		b.append(where(q));
		if (!q.getGroupBy().isEmpty())
			b.append(" GROUP BY ").append(list(q.getGroupBy()));
		if (q.getHaving() != null)
			b.append(" HAVING ").append(render(q.getHaving(), 0));
		if (!q.getOrderBy().isEmpty())
			b.append(" ORDER BY ").append(list(q.getOrderBy()));
		// With limit 10 and offset 20 this gives "OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY", and the
		// LIMIT form gives "LIMIT 10 OFFSET 20". In the LIMIT form the offset is written only when
		// a limit is present.
		if (fetchClause)
		{
			if (q.getOffset() != null)
				b.append(" OFFSET ").append(render(q.getOffset(), 0)).append(" ROWS");
			if (q.getLimit() != null)
				b.append(" FETCH NEXT ").append(render(q.getLimit(), 0)).append(" ROWS ONLY");
		}
		else if (q.getLimit() != null)
		{
			b.append(" LIMIT ").append(render(q.getLimit(), 0));
			if (q.getOffset() != null)
				b.append(" OFFSET ").append(render(q.getOffset(), 0));
		}
		return b.toString();
	}

	private String insert(ValuesClause s) throws Exception
	{
		StringBuilder b = new StringBuilder(s.isUpsert() ? "UPSERT INTO " : "INSERT INTO ");
		b.append(toSql(s.getTable()));
		// The column list is written only when there is at least one column and every column has a
		// name; otherwise the values follow in the table's order.
		boolean named = !s.getColumns().isEmpty();
		for (FunctionExpression c : s.getColumns())
			named &= c.getName() != null;
		if (named)
		{
			String separator = " (";
			for (FunctionExpression c : s.getColumns())
			{
				b.append(separator).append(quote(c.getName()));
				separator = ", ";
			}
			b.append(')');
		}
		// For INSERT ... SELECT the source statement is written through toSql's dispatch, and the
		// columns' values are not used.
		if (s.getValuesSource() != null)
			return b.append(' ').append(toSql(s.getValuesSource().getParsedStatement())).toString();
		String separator = " VALUES (";
		for (FunctionExpression c : s.getColumns())
		{
			b.append(separator).append(render(c.getValue(), 0));
			separator = ", ";
		}
		return b.append(')').toString();
	}

	private String update(UpdateStatement s)
	{
		StringBuilder b = new StringBuilder("UPDATE ").append(tableItem(s.getTable())).append(" SET ");
		String separator = "";
		for (FunctionExpression c : s.getColumns())
		{
			b.append(separator).append(column(c.getTable(), c.getName())).append(" = ").append(render(c.getValue(), 0));
			separator = ", ";
		}
		return b.append(where(s)).toString();
	}

	private String createTable(CreateTableStatement s)
	{
		StringBuilder b = new StringBuilder("CREATE TABLE ");
		if (s.isIfNotExists())
			b.append("IF NOT EXISTS ");
		b.append(toSql(s.getTable())).append(" (");
		// Primary-key columns are gathered in column order into one table-level PRIMARY KEY clause
		// instead of being marked on each column.
		StringBuilder keys = new StringBuilder();
		String separator = "";
		for (FunctionExpression f : s.getColumns())
		{
			// Every column of a CREATE TABLE is taken to be a ColumnDefinition.
			ColumnDefinition c = (ColumnDefinition)f;
			b.append(separator).append(quote(c.name)).append(' ').append(c.dataType);
			if (c.length != null && !c.length.isEmpty())
				b.append('(').append(c.length).append(')');
			if (c.primaryKey)
				keys.append(keys.length() > 0 ? ", " : "").append(quote(c.name));
			separator = ", ";
		}
		if (keys.length() > 0)
			b.append(", PRIMARY KEY (").append(keys).append(')');
		return b.append(')').toString();
	}

	private String drop(DropStatement s)
	{
		StringBuilder b = new StringBuilder("DROP ").append(s.getObjectType());
		if (s.isIfExists())
			b.append(" IF EXISTS");
		b.append(' ');
		// A DROP USER names an account as string literals, while every other object type is
		// written as a table name.
		if (s.getObjectType().equals("USER"))
			return b.append(account(s.getUser(), s.getHost())).toString();
		return b.append(toSql(s.getTable())).toString();
	}

	private String createDatabase(CreateDatabaseStatement s)
	{
		StringBuilder b = new StringBuilder("CREATE DATABASE ");
		if (s.isIfNotExists())
			b.append("IF NOT EXISTS ");
		b.append(quote(s.getDatabaseName()));
		for (int i = 0; i < s.getOptionCount(); i++)
		{
			OptionPair option = s.getOption(i);
			// Option names are written as they are, and their values as quoted string literals
			// separated by commas.
			b.append(i == 0 ? " " : ", ").append(option.name).append(" = ").append(string(option.value));
		}
		return b.toString();
	}

	private String createUser(CreateUserStatement s)
	{
		StringBuilder b = new StringBuilder("CREATE USER ");
		if (s.isIfNotExists())
			b.append("IF NOT EXISTS ");
		b.append(account(s.getUser(), s.getHost()));
		if (s.getPassword() != null)
			b.append(" IDENTIFIED BY ").append(string(s.getPassword()));
		return b.toString();
	}

	private String alter(AlterStatement s)
	{
		StringBuilder b = new StringBuilder("ALTER ").append(s.getObjectType());
		if (s.getObjectType().equals("USER"))
		{
			if (s.isIfExists())
				b.append(" IF EXISTS");
			return b.append(' ').append(account(s.getName(), s.getHost())).append(" IDENTIFIED BY ").append(string(s.getPassword())).toString();
		}
		if (s.getName() != null)
			b.append(' ').append(quote(s.getName()));
		for (OptionPair option : s.getOptions())
			b.append(' ').append(option.name).append(" = ").append(string(option.value));
		return b.toString();
	}

	private String account(String user, String host)
	{
		// Gives 'user' alone or 'user'@'host', each part escaped by string.
		return host == null ? string(user) : string(user) + "@" + string(host);
	}

	/**
	 * A table of FROM, UPDATE or DELETE: its name or its SELECT in parentheses, then its alias.
	 */
	private String tableItem(Table t)
	{
		// A derived table is written through select directly, in parentheses, before its alias.
		String item = t.getSubquery() != null ? "(" + select(t.getSubquery()) + ")" : toSql(t);
		return t.getAlias() == null ? item : item + " AS " + quote(t.getAlias());
	}

	private String where(Statement2 s)
	{
		return s.getWhere() == null ? "" : " WHERE " + render(s.getWhere(), 0);
	}

	private String list(ExpressionList<? extends Expression> items)
	{
		StringBuilder b = new StringBuilder();
		for (Expression e : items)
			b.append(b.length() > 0 ? ", " : "").append(render(e, 0));
		return b.toString();
	}

	private String column(Table qualifier, String columnName)
	{
		return qualifier == null ? quote(columnName) : toSql(qualifier) + "." + quote(columnName);
	}

	private String string(String text)
	{
		// Quotes are doubled first and then, for MySQL, backslashes, so O'B\x becomes 'O''B\\x'.
		String escaped = text.replace("'", "''");
		if (backslashEscapes)
			escaped = escaped.replace("\\", "\\\\");
		return "'" + escaped + "'";
	}

	/**
	 * Writes e, in parentheses when it binds more loosely than its place needs.
	 */
	private String render(Expression e, int context)
	{
		String text = renderBare(e);
		return precedence(e) < context ? "(" + text + ")" : text;
	}

	private static int precedence(Expression e)
	{
		if (e instanceof WrappedExpression)
			return precedence(((WrappedExpression)e).getInner());
		// The Or operator ranks as OR and any other operator ranks as AND.
		if (e instanceof AndCondition)
			return ((AndCondition)e).getOperator() == LogicalOperator.Or ? OR : AND;
		if (e instanceof NotExpression)
			return NOT;
		if (e instanceof Comparison)
			return COMPARISON;
		if (e instanceof BinaryExpression)
			return ((BinaryExpression)e).getOperator().getPrecedence() == 1 ? ADDITIVE : MULTIPLICATIVE;
		if (e instanceof FunctionCall && isNegate((FunctionCall)e))
			return UNARY;
		return PRIMARY;
	}

	private static boolean isNegate(FunctionCall f)
	{
		return f.getName().equalsIgnoreCase("NEGATE") && f.getArguments().size() == 1;
	}

	private String renderBare(Expression e)
	{
		if (e instanceof WrappedExpression)
			return renderBare(((WrappedExpression)e).getInner());
		if (e instanceof AndCondition)
		{
			AndCondition a = (AndCondition)e;
			int p = precedence(a);
			// The right operand needs one level more than the left, so a same-level operator on
			// the right keeps its parentheses while one on the left loses them: a - (b - c) stays
			// as written and (a - b) - c becomes a - b - c.
			return render(a.getFirst(), p) + (p == OR ? " OR " : " AND ") + render(a.getSecond(), p + 1);
		}
		if (e instanceof NotExpression)
		{
			Expression operand = ((NotExpression)e).getOperand();
			if (operand instanceof Comparison)
			{
				Comparison c = (Comparison)operand;
				// NOT over LIKE or IN is written infix as "x NOT LIKE y"; every other negated
				// operand follows a leading NOT.
				if (c.getOperator() == ComparisonOperator.LIKE || c.getOperator() == ComparisonOperator.IN)
					return render(c.getLeft(), ADDITIVE) + " NOT " + c.getOperator().getSymbol() + " " + render(c.getRight(), ADDITIVE);
			}
			return "NOT " + render(operand, NOT);
		}
		if (e instanceof Comparison)
		{
			Comparison c = (Comparison)e;
			// Operands need the additive level, so a comparison or logical operand on either side
			// is parenthesised.
			return render(c.getLeft(), ADDITIVE) + " " + c.getOperator().getSymbol() + " " + render(c.getRight(), ADDITIVE);
		}
		if (e instanceof BinaryExpression)
		{
			BinaryExpression b = (BinaryExpression)e;
			int p = precedence(b);
			return render(b.getLeft(), p) + " " + b.getOperator().getSymbol() + " " + render(b.getRight(), p + 1);
		}
		if (e instanceof Parameter)
			return parameter((Parameter)e);
		if (e instanceof InListExpression)
			return "(" + list(((InListExpression)e).getItems()) + ")";
		// The subquery of a ValueExpression is taken to be a single SELECT block.
		if (e instanceof ValueExpression)
			return "(" + select((ParseContext)((ValueExpression)e).getSubquery()) + ")";
		if (e instanceof OrderItem)
		{
			OrderItem o = (OrderItem)e;
			return render(o.getExpression(), 0) + (o.isDescending() ? " DESC" : "");
		}
		if (e instanceof AllColumns)
		{
			Table t = ((AllColumns)e).getTable();
			return t == null ? "*" : toSql(t) + ".*";
		}
		if (e instanceof FunctionCall)
			return call((FunctionCall)e);
		if (e instanceof FunctionExpression)
			return column(((FunctionExpression)e).getTable(), ((FunctionExpression)e).getName());
		throw new IllegalArgumentException("Cannot write " + e.getClass().getSimpleName() + " as SQL.");
	}

	private String parameter(Parameter p)
	{
		// A named parameter is written with the name exactly as stored, so any @ has to be part of
		// it already.
		if (p.isParameter())
			return namedParameters ? p.getName() : "?";
		Literal l = p.getLiteral();
		switch (l.getType())
		{
			case NULL: return "NULL";
			// Numbers are written unquoted, as their text; text and other types become escaped
			// string literals.
			case NUMBER: return l.getValue(null);
			default: return string(l.getValue(""));
		}
	}

	private String call(FunctionCall f)
	{
		ExpressionList<Expression> args = f.getArguments();
		String fn = f.getName().toUpperCase(Locale.ROOT);
		if (isNegate(f))
		{
			String operand = render(args.get(0), UNARY);
			// "--" would start a comment.
			return operand.startsWith("-") ? "-(" + operand + ")" : "-" + operand;
		}
		if (fn.equals("CASE"))
		{
			StringBuilder b = new StringBuilder("CASE");
			// The first argument is the CASE operand, or null for a searched CASE; then come
			// WHEN/THEN pairs, and an odd one left over is ELSE. With [null, c1, v1, c2, v2, e]
			// the loop runs at i=1 and i=3, stops at i=5, and e becomes ELSE.
			if (args.get(0) != null)
				b.append(' ').append(render(args.get(0), 0));
			int i = 1;
			for (; i + 1 < args.size(); i += 2)
				b.append(" WHEN ").append(render(args.get(i), 0)).append(" THEN ").append(render(args.get(i + 1), 0));
			if (i < args.size())
				b.append(" ELSE ").append(render(args.get(i), 0));
			return b.append(" END").toString();
		}
		String name = f.hasQualifier() ? toSql(f.getQualifier()) + "." + f.getName() : f.getName();
		// A call without modifiers is written as its name alone, with no parentheses or arguments.
		if (!f.hasModifiers())
			return name;
		if (fn.equals("POSITION") && args.size() == 2)
			return name + "(" + render(args.get(0), ADDITIVE) + " IN " + render(args.get(1), ADDITIVE) + ")";
		return name + "(" + list(args) + ")";
	}
}
